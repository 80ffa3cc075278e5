/*
 * Holds the join element of a class mapping: its table and schema attributes, meta entries and
 * column elements. HibernateClass returns these in place of its own values when a join is present.
 */
package ru.fentetec.platform.dbi.deployment.without.ide.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.PROPERTY)
@XmlRootElement(name = "join")
public class HibernateJoin {

	private String table;
	private String schema;
	private List<MetaElement> meta;
	private List<ColumnElement> columns;

	/**
	 * Replaces a null meta list with an empty one, so callers never get null here.
	 */
	public List<MetaElement> getMeta() {
		if (meta == null) {
			setMeta(new ArrayList<>());
		}
		return meta;
	}

	public void setMeta(List<MetaElement> meta) {
		this.meta = meta;
	}

	public String getTable() {
		return table;
	}

	@XmlAttribute
	public void setTable(String table) {
		this.table = table;
	}

	public String getSchema() {
		return schema;
	}

	@XmlAttribute
	public void setSchema(String schema) {
		this.schema = schema;
	}

	/**
	 * Unlike getMeta, returns null when no column elements were read. HibernateClass.getColumns
	 * handles that case.
	 */
	public List<ColumnElement> getColumns() {
		return columns;
	}

	/**
	 * Each child element name maps to its own ColumnElement subclass, and all of them are
	 * collected into this one list.
	 */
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

}
