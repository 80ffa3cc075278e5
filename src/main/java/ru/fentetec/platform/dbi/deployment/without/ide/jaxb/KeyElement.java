/*
 * Adds the key column that links a subclass table to its parent's table. It copies the parent
 * column's type and size and creates a foreign key to it. If the class has no parent, nothing is
 * added.
 */
package ru.fentetec.platform.dbi.deployment.without.ide.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

import org.apache.ddlutils.model.Column;
import org.apache.ddlutils.model.ForeignKey;
import org.apache.ddlutils.model.Reference;
import org.apache.ddlutils.model.Table;

import ru.fentetec.platform.dbi.deployment.without.ide.postgresql.utils.DeployerUtils;
import ru.fentetec.platform.dbi.deployment.without.ide.utils.ValidateConstraints;

@XmlAccessorType(XmlAccessType.PROPERTY)
public class KeyElement extends ColumnElement {

	@Override
	public DeployerUtils.ModelColumnType getModelColumnType() {
		return DeployerUtils.ModelColumnType.KEY;
	}

	@Override
	public void addColumn(Table table) {
		// The parent is known only after the parent's getChildClasses has run. The parent's table
		// must already be in getTables under its upper-cased name and must contain the referenced
		// column.
		if (getInfoForDeploy().getHibernateClass().getParentClass() != null) {
			String parentTableName = DeployerUtils.getTableName(getInfoForDeploy().getHibernateClass().getParentClass().getTable());
			Table parentTable = getInfoForDeploy().getTables().get(parentTableName.toUpperCase());
			// ищем поле в родительской таблице
			Column parentColumn = parentTable.findColumn(getColumn());
			// создаем поле и делаем внешний ключ
			Column columnDB = createDBColumn(table);
			columnDB.setRequired(true);
			columnDB.setTypeCode(parentColumn.getTypeCode()); // Принудительно указываем тот же тип и длину
			columnDB.setSize(parentColumn.getSize());
			// добавляем поле в таблицу
			DeployerUtils.addColumn(table, columnDB, true);
			// Добавляем FK на родительскую таблицу
			ForeignKey foreignKey = new ForeignKey();
			// For table EMPLOYEE and column person_id the name is FK_EMPLOYEE_PERSON_ID. The key
			// references the same column name in the parent table.
			foreignKey.setName(String.format("FK_%s_%s", table.getName(), getColumn().toUpperCase()));
			// Whether the constraint is created as not valid comes from the deploy settings for
			// foreign keys.
			foreignKey.setNotValid(getInfoForDeploy().isConstraintNotValid(ValidateConstraints.FK));
			Reference reference = new Reference();
			reference.setLocalColumn(columnDB);
			reference.setForeignColumnName(getColumn());
			foreignKey.setForeignTable(parentTable);
			foreignKey.addReference(reference);
			DeployerUtils.addForeignKey(table, foreignKey);
		}

	}

}
