/*
 * Builds columns for a many-to-one mapping element. With no nested column elements it uses the
 * single-column path inherited from PropertyElement. With nested elements it resolves the
 * referenced class, has each nested element create its column, and then joins those columns in one
 * composite foreign key to the referenced class's table.
 */
package ru.fentetec.platform.dbi.deployment.without.ide.jaxb;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

import org.apache.ddlutils.model.ForeignKey;
import org.apache.ddlutils.model.Reference;
import org.apache.ddlutils.model.Table;

import ru.fentetec.platform.dbi.deployment.without.ide.DbiRuntimeException;
import ru.fentetec.platform.dbi.deployment.without.ide.Messages;
import ru.fentetec.platform.dbi.deployment.without.ide.postgresql.utils.DeployerUtils;
import ru.fentetec.platform.dbi.deployment.without.ide.utils.ValidateConstraints;

@XmlAccessorType(XmlAccessType.PROPERTY)
public class ManyToOneElement extends PropertyElement {

	private String refClass;
	/**
	 * Nested column elements. An empty list selects the single-column reference path.
	 */
	private List<RefToCompositeColumnElement> columns;

	@Override
	protected String getRefClass() {
		return refClass;
	}

	@XmlAttribute(name = "class")
	public void setRefClass(String refClass) {
		this.refClass = refClass;
	}

	@Override
	public DeployerUtils.ModelColumnType getModelColumnType() {
		return DeployerUtils.ModelColumnType.REFERENCE;
	}

	@Override
	public void addColumn(Table table) {
		if (!getColumns().isEmpty()) {
			addCompositeReferenceColumn(table);
		} else {
			addReferenceColumn(table);
		}
	}

	private List<RefToCompositeColumnElement> getColumns() {
		if (columns == null) {
			setColumns(new ArrayList<>());
		}
		return columns;
	}

	@XmlElement(name = "column")
	public void setColumns(List<RefToCompositeColumnElement> columns) {
		this.columns = columns;
	}

	private void addCompositeReferenceColumn(Table table) {
		String refColumnName = DeployerUtils.getColumnName(getMetaValue("ref-composite-column-name"));
		String refClassName = getRefClass();
		// A missing or unresolvable referenced class raises DbiRuntimeException, with the table
		// and reference column in the message.
		if (Strings.isNullOrEmpty(refClassName)) {
			throw new DbiRuntimeException(
					String.format(Messages.getString("ErrorCantFindRefClass"), table.getName() + "." + refColumnName));
		}

		// Resolved mappings are keyed by the class name without the package prefix, upper-cased,
		// e.g. ru.fentetec.platform.business.orm.Account gives ACCOUNT.
		HibernateClass referenceClass = getInfoForDeploy().getResolvedMappings()
				.get(refClassName.replace("ru.fentetec.platform.business.orm.", "").toUpperCase());
		if (referenceClass == null) {
			throw new DbiRuntimeException(String.format(Messages.getString("ErrorCantResolveRefClass"), refClassName,
					table.getName() + "." + refColumnName));
		}

		// Создаём колонки
		for (RefToCompositeColumnElement col : getColumns()) {
			// Each element gets the deploy info and the referenced class before its addColumn
			// runs. All columns are created before the references below read getDbColumn.
			col.setInfoForDeploy(getInfoForDeploy());
			col.setReferenceClass(referenceClass);
			col.addColumn(table);
		}
		
		// Добавляем FK для составного ключа
		String referenceClassTable = referenceClass.getTable().replace("\"", ""); 
		Table referenceTable = getInfoForDeploy().getCurrentModel().findTable(referenceClassTable);
		ForeignKey foreignKey = new ForeignKey();
		// For table ORDERS and reference column CUSTOMER the name is Z#FK_ORDERS_REF#CUSTOMER.
		foreignKey.setName(String.format("Z#FK_%s_REF#%s", table.getName(), refColumnName));
		foreignKey.setNotValid(getInfoForDeploy().isConstraintNotValid(ValidateConstraints.FK));
		foreignKey.setForeignTable(referenceTable);
		// When the referenced table is not in the current model, only its name is recorded on the
		// key.
		if (referenceTable != null) {
			foreignKey.setForeignTable(referenceTable);
		} else {
			foreignKey.setForeignTableName(referenceClassTable);
		}
		// Each reference pairs a local column with the referenced column name, in the order of the
		// nested elements.
		getColumns().forEach(refColumn -> {
			Reference reference = new Reference();
			reference.setLocalColumn(refColumn.getDbColumn());
			reference.setForeignColumnName(refColumn.getReferenceColumn().getColumn());
			foreignKey.addReference(reference);
		});

		// The key is built in every case but attached only when needAddFK accepts the referenced
		// class.
		if (needAddFK(referenceClass)) {
			DeployerUtils.addForeignKey(table, foreignKey);
		}
	}
}
