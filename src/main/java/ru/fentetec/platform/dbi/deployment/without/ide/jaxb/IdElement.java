/*
 * Builds the database column for an id mapping element. Its type comes from the class meta, the
 * row-id flag or the column already present in the current model, and the column is then added to
 * the table.
 */
package ru.fentetec.platform.dbi.deployment.without.ide.jaxb;

import com.google.common.base.Strings;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

import org.apache.ddlutils.model.Column;
import org.apache.ddlutils.model.Table;

import ru.fentetec.platform.dbi.deployment.without.ide.postgresql.utils.DeployerUtils;

@XmlAccessorType(XmlAccessType.PROPERTY)
public class IdElement extends ColumnElement {

	@Override
	public DeployerUtils.ModelColumnType getModelColumnType() {
		return DeployerUtils.ModelColumnType.ID;
	}

	@Override
	public void addColumn(Table table) {
		Column columnDB = createDBColumn(table);

		// A class with a non-empty clsprmkey meta gets a string id of size 128. This case is
		// checked before the row-id case.
		if (!Strings.isNullOrEmpty(DeployerUtils.getMetaValue(getInfoForDeploy().getHibernateClass(), "clsprmkey"))) {
			DeployerUtils.setColumnTypeAndSize(columnDB, "java.lang.String", 128, "false");
		} else if (columnDB.isRowIdColumn()) {
			DeployerUtils.setColumnTypeAndSize(columnDB, "java.lang.String", null, null);
		} else {
			// If the current model already has this table with a VARCHAR column of the same name,
			// the id stays a string of size 128 instead of taking the identifier type.
			boolean isIdentByRec = false;
			Table fTable = getInfoForDeploy().getCurrentModel().findTable(table.getName());
			if (fTable != null) {
				Column fColumn = fTable.findColumn(columnDB.getName());
				if (fColumn != null && "VARCHAR".equalsIgnoreCase(fColumn.getType())) {
					isIdentByRec = true;
				}
			}
			if (isIdentByRec) {
				DeployerUtils.setColumnTypeAndSize(columnDB, "java.lang.String", 128, "false");
			} else {
				DeployerUtils.setColumnIdentifierType(columnDB, getInfoForDeploy().isIdentifiersWithoutPrecision());
			}
		}
		DeployerUtils.addColumn(table, columnDB, true);
	}

	@Override
	protected Column createDBColumn(Table table) {
		Column columnDB = super.createDBColumn(table);
		columnDB.setRequired(true);
		if (columnDB.isRowIdColumn()) {
			// For table ACCOUNT the sequence is named ACCOUNT_ROWID_SEQ.
			final String seqName = table.getName() + "_ROWID_SEQ";
			columnDB.setAutoIncrementSeq(seqName);
			columnDB.setAutoIncrement(true);
		}
		return columnDB;
	}

}
