/*
 * Adds to a table one column of a reference to a class with a composite key, typed like the
 * matching key column of that class. addColumn finds the key column by name, creates the column,
 * copies its type code and size from the referenced table when that table is already built, and
 * otherwise uses the identifier type. setReferenceClass must be called before addColumn.
 */
package ru.fentetec.platform.dbi.deployment.without.ide.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

import org.apache.ddlutils.model.Column;
import org.apache.ddlutils.model.Table;

import ru.fentetec.platform.dbi.deployment.without.ide.DbiRuntimeException;
import ru.fentetec.platform.dbi.deployment.without.ide.postgresql.utils.DeployerUtils;

/**
 * One column of a reference to a class with a composite id: &lt;column name="key property"
 * column="local column"/&gt;.
 */
@XmlAccessorType(XmlAccessType.PROPERTY)
public class RefToCompositeColumnElement extends ColumnElement {

  private HibernateClass referenceClass;
  private ColumnElement referenceColumn;
  private Column dbColumn;

  public void setReferenceClass(HibernateClass referenceClass) {
    this.referenceClass = referenceClass;
  }

  @Override
  public DeployerUtils.ModelColumnType getModelColumnType() {
    return DeployerUtils.ModelColumnType.REFERENCE;
  }

  /**
   * The column takes the type of the referenced composite-id column of the same name.
   */
  @Override
  public void addColumn(Table table) {
    // The element's name is matched against the names of the key columns. A class without a
    // composite id matches nothing and fails below.
    referenceColumn = referenceClass.getCompositeId() == null ? null : referenceClass.getCompositeId().getColumns()
      .stream().filter(c -> c.getName().equals(getName())).findFirst().orElse(null);
    if (referenceColumn == null) {
      throw new DbiRuntimeException("Не найдена колонка составного ключа " + getName() + " для " + table.getName());
    }
    dbColumn = createDBColumn(table);
    // The referenced table is looked up among the tables built so far, by upper-case name.
    Table referenceTable = getInfoForDeploy().getTables()
      .get(DeployerUtils.getTableName(referenceClass.getTable()).toUpperCase());
    Column referenceDbColumn = referenceTable == null ? null : referenceTable.findColumn(referenceColumn.getColumn());
    if (referenceDbColumn != null) {
      dbColumn.setTypeCode(referenceDbColumn.getTypeCode());
      dbColumn.setSize(referenceDbColumn.getSize());
    } else {
      DeployerUtils.setColumnIdentifierType(dbColumn, getInfoForDeploy().isIdentifiersWithoutPrecision());
    }
    DeployerUtils.addColumn(table, dbColumn, false);
  }

  public Column getDbColumn() {
    return dbColumn;
  }

  public ColumnElement getReferenceColumn() {
    return referenceColumn;
  }
}
