/*
 * Models one Hibernate class mapping, which JAXB fills through its annotated setters: table,
 * schema, name, meta entries, column elements, an optional composite id, a join and nested
 * subclasses. When a join is set, the table, schema, meta and column getters copy the join's
 * values into this object's fields and return them. The meta, column and child-class getters
 * replace null with an empty list. Parent links are not read from XML. getChildClasses sets them
 * on each child, so a child's parent stays null until its parent's child list has been read.
 */
package ru.fentetec.platform.dbi.deployment.without.ide.jaxb;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.PROPERTY)
@XmlRootElement(name = "class")
public class HibernateClass {

	private String table;
	private String name;
	private String schema;
	private List<MetaElement> meta;
	private List<ColumnElement> columns;
	private List<HibernateClass> childClasses;
	private HibernateJoin join;
	private HibernateClass parentClass;
	private CompositeKey compositeId;

	@XmlElement(name = "join", type = HibernateJoin.class)
	public void setJoin(HibernateJoin join) {
		this.join = join;
	}

	/**
	 * Reading meta while a join is set overwrites the stored list with the join's list, which is
	 * never null because HibernateJoin.getMeta defaults it.
	 */
	public List<MetaElement> getMeta() {
		if (join != null) {
			meta = join.getMeta();
		}
		if (meta == null) {
			setMeta(new ArrayList<>());
		}
		return meta;
	}

	public void setMeta(List<MetaElement> meta) {
		this.meta = meta;
	}

	public String getTable() {
		if (join != null) {
			table = join.getTable();
		}
		return table;
	}

	@XmlAttribute
	public void setTable(String table) {
		this.table = table;
	}

	public String getName() {
		return name;
	}

	@XmlAttribute
	public void setName(String name) {
		this.name = name;
	}

	public String getSchema() {
		if (join != null) {
			schema = join.getSchema();
		}
		return schema;
	}

	@XmlAttribute
	public void setSchema(String schema) {
		this.schema = schema;
	}

	/**
	 * HibernateJoin.getColumns can return null, so the null check after the join copy is still
	 * needed.
	 */
	public List<ColumnElement> getColumns() {
		if (join != null) {
			columns = join.getColumns();
		}
		if (columns == null) {
			setColumns(new ArrayList<>());
		}
		return columns;
	}

	@XmlElements(value = { @XmlElement(name = "id", type = IdElement.class),
			@XmlElement(name = "version", type = VersionElement.class),
			@XmlElement(name = "many-to-one", type = ManyToOneElement.class),
			@XmlElement(name = "property", type = PropertyElement.class),
			@XmlElement(name = "component", type = ComponentElement.class),
			@XmlElement(name = "key", type = KeyElement.class),
			@XmlElement(name = "discriminator", type = DiscriminatorElement.class), })
	public void setColumns(List<ColumnElement> columns) {
		this.columns = columns;
	}

	/**
	 * Each call links every child to this instance as its parent. KeyElement.addColumn does
	 * nothing unless that link exists.
	 */
	public List<HibernateClass> getChildClasses() {
		if (childClasses != null) {
			childClasses.forEach(cls -> cls.setParentClass(this));
		} else {
			setChildClasses(new ArrayList<>());
		}
		return childClasses;
	}

	/**
	 * Lists the direct children first, then each child's descendants in turn. For A with children
	 * B and C, where B has child D, the result is B, C, D. Calling getChildClasses first makes
	 * childClasses non-null before isEmpty is checked.
	 */
	public List<HibernateClass> getChildClassesRecursive() {
		List<HibernateClass> result = new ArrayList<>();
		result.addAll(getChildClasses());
		if (!childClasses.isEmpty()) {
			for (HibernateClass hbClass : childClasses) {
				result.addAll(hbClass.getChildClassesRecursive());
			}
		}
		return result;
	}

	@XmlElements(value = { @XmlElement(name = "joined-subclass", type = HibernateClass.class),
			@XmlElement(name = "subclass", type = HibernateClass.class), })
	public void setChildClasses(List<HibernateClass> childClasses) {
		this.childClasses = childClasses;
	}

	public void setParentClass(HibernateClass parentClass) {
		this.parentClass = parentClass;
	}

	public HibernateClass getParentClass() {
		return parentClass;
	}

	public String getKeyAttr() {
		return getElementValue("clsprmkey");
	}

	public String getClassId() {
		return getElementValue("class-id");
	}

	/**
	 * Returns the value of the first meta entry whose attribute equals name, ignoring case.
	 * Returns null when meta is null or empty or has no match.
	 */
	private String getElementValue(String name) {
		if (join != null) {
			meta = join.getMeta();
		}
		if (meta == null || meta.isEmpty()) {
			return null;
		}
		Optional<MetaElement> element = meta.stream().filter(m -> m.getAttribute().equalsIgnoreCase(name)).findFirst();
		return element.isPresent() ? element.get().getValue() : null;
	}

	public CompositeKey getCompositeId() {
		return compositeId;
	}

	@XmlElement(name = "composite-id")
	public void setCompositeId(CompositeKey compositeId) {
		this.compositeId = compositeId;
	}

	public String getTempType() {
		return getElementValue("temp-type");
	}

	/**
	 * True only when a temp-type meta entry exists and its value is non-null.
	 */
	public boolean isTemp() {
		return getTempType() != null;
	}

	public String getProfileId() {
		return getElementValue("profile-id");
	}

}
