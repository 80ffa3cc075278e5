/*
 * Turns a simple attribute of a mapped class into columns of the DDL model. addColumn types a
 * plain column from the Java type and the length, precision and scale meta. addReferenceColumn
 * types a column from the referenced class's single key, adds a foreign key unless that class is
 * temporary, and records view C2O data. addClassIdColumn builds the discriminator. All of them
 * read the shared deploy info from getInfoForDeploy and add columns through
 * DeployerUtils.addColumn.
 */
package ru.fentetec.platform.dbi.deployment.without.ide.jaxb;

import com.google.common.base.Strings;

import java.sql.Types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

import org.apache.ddlutils.model.Column;
import org.apache.ddlutils.model.ForeignKey;
import org.apache.ddlutils.model.Reference;
import org.apache.ddlutils.model.Table;

import ru.fentetec.platform.dbi.deployment.without.ide.DbiRuntimeException;
import ru.fentetec.platform.dbi.deployment.without.ide.Messages;
import ru.fentetec.platform.dbi.deployment.without.ide.postgresql.StorageDeployInfoForColumn;
import ru.fentetec.platform.dbi.deployment.without.ide.postgresql.utils.DeployerUtils;
import ru.fentetec.platform.dbi.deployment.without.ide.utils.ValidateConstraints;
import ru.fentetec.platform.dbi.deployment.without.ide.view.c2o.ViewC2OData;

/**
 * A simple attribute: its column takes the type and size of its Java type and meta.
 */
@XmlAccessorType(XmlAccessType.PROPERTY)
public class PropertyElement extends ColumnElement {

  /**
   * Stripped from the referenced class name to build the key for resolved mappings:
   * "ru.fentetec.platform.business.orm.Client" becomes "CLIENT".
   */
  private static final String ORM_PACKAGE = "ru.fentetec.platform.business.orm.";

  @Override
  public DeployerUtils.ModelColumnType getModelColumnType() {
    return DeployerUtils.ModelColumnType.ATTRIBUTE;
  }

  /**
   * Returns null here, so addReferenceColumn on a plain property throws ErrorCantFindRefClass; a
   * subclass must override it to name the target.
   */
  protected String getRefClass() {
    return null;
  }

  public String getMetaValue(String name) {
    return getElementValue(name);
  }

  @Override
  public void addColumn(Table table) {
    Column columnDB = createDBColumn(table);
    // Without genDateTimeJava every date is written as a timestamp.
    String hasTime = getInfoForDeploy().isGenDateTimeJava() ? getHasTime() : "true";
    DeployerUtils.setColumnTypeAndSize(columnDB, getType(), getElementValueInt("length"), hasTime);
    // Precision is applied only when the resolved type is NUMERIC, and it replaces the size set
    // from length: precision 10 with no scale gives "10,0".
    Integer precision = getElementValueInt("precision");
    if (precision != null && columnDB.getTypeCode() == Types.NUMERIC) {
      Integer scale = getElementValueInt("scale");
      columnDB.setSize(precision + "," + (scale == null ? 0 : scale));
    }
    columnDB.setRequired(getNotNull());
    // The false flag keeps the column out of the primary key.
    DeployerUtils.addColumn(table, columnDB, false);
  }

  public void addReferenceColumn(Table table) {
    // A reference outside a composite key is neither forced to be required nor part of the key.
    addReferenceColumn(table, false);
  }

  /**
   * The column of a reference: the type of the referenced class's identifier, a foreign key to its
   * table and an entry of its C2O view. In a composite key the column is required and part of the
   * primary key.
   */
  public void addReferenceColumn(Table table, boolean inKey) {
    StorageDeployInfoForColumn info = getInfoForDeploy();
    // Used only in error messages, as TABLE.COLUMN.
    String columnName = table.getName() + "." + getColumn();
    if (Strings.isNullOrEmpty(getRefClass())) {
      throw new DbiRuntimeException(String.format(Messages.getString("ErrorCantFindRefClass"), columnName));
    }
    // Resolved mappings are keyed by the upper-cased class name without the ORM package.
    HibernateClass referenceClass = info.getResolvedMappings().get(getRefClass().replace(ORM_PACKAGE, "").toUpperCase());
    if (referenceClass == null) {
      throw new DbiRuntimeException(String.format(Messages.getString("ErrorCantResolveRefClass"), getRefClass(), columnName));
    }
    String referenceTableName = DeployerUtils.getTableName(referenceClass.getTable());
    Table referenceTable = info.getTables().get(referenceTableName.toUpperCase());
    // The referenced table may not be in the model yet; then the key is empty and the fallbacks
    // below apply.
    Column[] referenceKey = referenceTable == null ? new Column[0] : referenceTable.getPrimaryKeyColumns();

    Column columnDB = createDBColumn(table);
    // Only a key of exactly one column is copied; with no key or a composite key the column gets
    // the standard identifier type.
    if (referenceKey.length == 1) {
      columnDB.setTypeCode(referenceKey[0].getTypeCode());
      columnDB.setSize(referenceKey[0].getSize());
    } else {
      DeployerUtils.setColumnIdentifierType(columnDB, info.isIdentifiersWithoutPrecision());
    }
    // Inside a composite key the column is required even if the attribute allows null.
    columnDB.setRequired(inKey || getNotNull());
    DeployerUtils.addColumn(table, columnDB, inKey);

    // The name follows the pattern Z#FK_<table>_REF#<column>: table ORDERS with column CLIENT
    // gives "Z#FK_ORDERS_REF#CLIENT". NOT VALID follows the FK setting of isConstraintNotValid.
    if (needAddFK(referenceClass)) {
      ForeignKey foreignKey = new ForeignKey();
      foreignKey.setName(String.format("Z#FK_%s_REF#%s", table.getName(), getColumn()));
      foreignKey.setNotValid(info.isConstraintNotValid(ValidateConstraints.FK));
      // A table absent from the model is referenced by name only.
      if (referenceTable != null) {
        foreignKey.setForeignTable(referenceTable);
      } else {
        foreignKey.setForeignTableName(referenceTableName);
      }
      Reference reference = new Reference();
      reference.setLocalColumn(columnDB);
      // Without a single known key column, the foreign column is assumed to be ID.
      reference.setForeignColumnName(referenceKey.length == 1 ? referenceKey[0].getName() : "ID");
      foreignKey.addReference(reference);
      DeployerUtils.addForeignKey(table, foreignKey);
    }
    // Recorded even when no foreign key was added, as for a temporary target.
    info.addViewC2OData(createViewC2OData(table, columnDB, referenceClass));
  }

  private ViewC2OData createViewC2OData(Table table, Column columnDB, HibernateClass referenceClass) {
    HibernateClass hibernateClass = getInfoForDeploy().getHibernateClass();
    ViewC2OData data = new ViewC2OData();
    data.setTableName(table.getName());
    data.setColumnName(columnDB.getName());
    data.setTargetClassId(referenceClass.getClassId());
    // Climbs parent links up to the root of the class hierarchy.
    HibernateClass root = hibernateClass;
    while (root.getParentClass() != null) {
      root = root.getParentClass();
    }
    // In a hierarchy with a discriminator the root's table tells the class of each row.
    if (root.getColumns().stream().anyMatch(DiscriminatorElement.class::isInstance)
      && (root != hibernateClass || !root.getChildClasses().isEmpty())) {
      // The parent id is the root's table name rather than a class id, and the children are every
      // descendant of this class, not of the root.
      data.setParentClassId(DeployerUtils.getTableName(root.getTable()));
      hibernateClass.getChildClassesRecursive().forEach(child -> data.addChildClassId(child.getClassId()));
    }
    data.setKeyAttr(hibernateClass.getKeyAttr());
    data.setTempType(hibernateClass.getTempType());
    // Each key column overwrites the flag, so the last primary-key column decides; with no key
    // columns the flag keeps its default.
    for (Column key : table.getPrimaryKeyColumns()) {
      data.setRowId(key.isRowIdColumn());
    }
    return data;
  }

  /**
   * No foreign key refers to a temporary class.
   */
  public boolean needAddFK(HibernateClass referenceClass) {
    // Public, so a subclass can change when a foreign key is added.
    return !referenceClass.isTemp();
  }

  /**
   * The discriminator: the column of the attribute, else CLASS_ID, a required 16-character string.
   */
  public void addClassIdColumn(Table table) {
    // The attribute's column name is used when set; otherwise the name falls back to CLASS_ID.
    Column columnDB = createDBColumn(table);
    if (columnDB.getName() == null) {
      columnDB.setName("CLASS_ID");
    }
    // No time flag is passed, because a string type does not use it.
    DeployerUtils.setColumnTypeAndSize(columnDB, "java.lang.String", 16, null);
    columnDB.setRequired(true);
    DeployerUtils.addColumn(table, columnDB, false);
  }
}
