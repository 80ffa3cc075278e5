/*
 * Holds one column that refers to a target class and turns it into a SELECT branch of a C2O view.
 * The table name yields the class id, the column name yields the qualifier, and the parent, child,
 * key and row-id settings pick the class and id expressions. Setters must run before
 * generateSelectScript, since it reads the table and column names without null checks.
 */
package ru.fentetec.platform.dbi.deployment.without.ide.view.c2o;

import com.google.common.base.Strings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ViewC2OData implements Serializable {
  private static final long serialVersionUID = 1L;

  private static final String FORMAT = "FM9999999999999999999";
  private static final String ESCAPE = "\"";

  private String tableName;
  private String columnName;
  private String targetClassId;
  private String parentClassId;
  private List<String> childClasses = new ArrayList<>();
  private String keyAttr;

  private String tempType;
  private boolean isRowId;

  public String getClassId() {
    // Removes every "Z#" in the table name, so "Z#ACC" gives "ACC".
    return tableName.replace("Z#", "");
  }

  public String getClassIdLiteralWithCastToChar() {
    return "'" + getClassId() + "'::character varying";
  }

  public String getTableName() {
    return tableName;
  }

  public void setTableName(String tableName) {
    this.tableName = tableName;
  }

  public String getColumnName() {
    return columnName;
  }

  public void setColumnName(String columnName) {
    this.columnName = columnName;

    // A name holding '#' is stored wrapped in double quotes, so getColumnName and getQual see the
    // quoted form.
    if (columnName.contains("#")) {
      this.columnName = ESCAPE + columnName + ESCAPE;
    }
  }

  public String getQual() {
    return getColumnName().replace("C_", "");
  }

  public String getTargetClassId() {
    return targetClassId;
  }

  public void setTargetClassId(String targetClassId) {
    this.targetClassId = targetClassId;
  }

  public String getLogging() {
    return "0";
  }

  public void setKeyAttr(String keyAttr) {
    this.keyAttr = keyAttr;
  }

  /**
   * Example: table "Z#ACC", column "C_OWNER", target "CL", no key attribute, not row-id gives:
   * SELECT C_OWNER, 'ACC'::character varying, to_char(ID,'FM9999999999999999999'), 'CL', 'OWNER',
   * '0' from "Z#ACC".
   */
  public String generateSelectScript() {
    StringBuilder result = new StringBuilder();
    String col = "";
    String tbp = "";
    String id = "";

    // In a hierarchy the row's own CLASS_ID column is used only when this table is the parent
    // (case ignored); other tables get their class id as a literal.
    if (parentClassId != null || !childClasses.isEmpty()) {
      if (getTableName().equalsIgnoreCase(parentClassId)) {
        col = "CLASS_ID";
      } else {
        col = getClassIdLiteralWithCastToChar();
      }
      tbp = ESCAPE + getTableName() + ESCAPE;
    }

    // With no parent and no children, tbp is still empty here, so the literal class id and the
    // quoted table are used.
    if (Strings.isNullOrEmpty(tbp)) {
      col = getClassIdLiteralWithCastToChar();
      tbp = ESCAPE + getTableName() + ESCAPE;
    }

    // Row-id wins over a key attribute; the numeric ID is formatted as text only when neither is
    // set.
    if (Strings.isNullOrEmpty(keyAttr) && !isRowId) {
      id = "to_char(ID," + "'" + FORMAT + "'" + ")";
    } else if (isRowId) {
      id = "ROWID";
    } else {
      id = "ID";
    }

    result.append("SELECT ").append(getColumnName()).append(", ").append(col).append(", ");
    result.append(id).append(", '").append(getTargetClassId()).append("', '");
    result.append(getQual()).append("', '0' from ").append(tbp);

    return result.toString();
  }

  public String getParentClassId() {
    return parentClassId;
  }

  public void setParentClassId(String parentClassId) {
    this.parentClassId = parentClassId;
  }

  public List<String> getChildClassId() {
    return childClasses;
  }

  public void addChildClassId(String childClass) {
    childClasses.add(childClass);
  }

  public String getTempType() {
    return tempType;
  }

  public void setTempType(String tempType) {
    this.tempType = tempType;
  }

  public void setRowId(boolean isRowId) {
    this.isRowId = isRowId;
  }

}
