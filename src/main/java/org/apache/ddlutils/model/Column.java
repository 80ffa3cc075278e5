/*
 * Holds one column of a table model: name, JDBC type code, size text, key, required and
 * auto-increment flags, a sequence name, default, description and nested structure type names. The
 * comparator reads type code, size and required flag to detect changes, while the PostgreSQL
 * platform fills these fields from the catalog and writes DDL from them.
 */
package org.apache.ddlutils.model;

import java.sql.JDBCType;
import java.util.List;

public class Column extends DataBaseObject {

  private static final long serialVersionUID = 1L;

  private String name;
  /**
   * A java.sql.Types constant; getType fails with IllegalArgumentException for a code that
   * JDBCType does not know.
   */
  private int typeCode;
  /** "20", "38,0" or null. */
  private String size;
  private boolean primaryKey;
  /**
   * True means NOT NULL.
   */
  private boolean required;
  private boolean autoIncrement;
  /**
   * The PostgreSQL platform uses it only together with autoIncrement, for a CREATE SEQUENCE
   * statement and a nextval default.
   */
  private String autoIncrementSeq;
  /**
   * SQL expression text, written into DDL as it stands, e.g. 0 or now().
   */
  private String defaultValue;
  private String description;
  private List<String> typesNestedStructures;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public int getTypeCode() {
    return typeCode;
  }

  public void setTypeCode(int typeCode) {
    this.typeCode = typeCode;
  }

  /**
   * The JDBC type name of the type code, e.g. VARCHAR or NUMERIC.
   */
  public String getType() {
    // Types.VARCHAR (12) gives "VARCHAR", Types.OTHER (1111) gives "OTHER".
    return JDBCType.valueOf(typeCode).getName();
  }

  public String getSize() {
    return size;
  }

  public void setSize(String size) {
    this.size = size;
  }

  public boolean isPrimaryKey() {
    return primaryKey;
  }

  public void setPrimaryKey(boolean primaryKey) {
    this.primaryKey = primaryKey;
  }

  public boolean isRequired() {
    return required;
  }

  public void setRequired(boolean required) {
    this.required = required;
  }

  public boolean isAutoIncrement() {
    return autoIncrement;
  }

  public void setAutoIncrement(boolean autoIncrement) {
    this.autoIncrement = autoIncrement;
  }

  public String getAutoIncrementSeq() {
    return autoIncrementSeq;
  }

  public void setAutoIncrementSeq(String autoIncrementSeq) {
    this.autoIncrementSeq = autoIncrementSeq;
  }

  public String getDefaultValue() {
    return defaultValue;
  }

  public void setDefaultValue(String defaultValue) {
    this.defaultValue = defaultValue;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public List<String> getTypesNestedStructures() {
    return typesNestedStructures;
  }

  public void setTypesNestedStructures(List<String> typesNestedStructures) {
    this.typesNestedStructures = typesNestedStructures;
  }

  public boolean isRowIdColumn() {
    // Case is ignored, so "rowid" and "RowId" count too.
    return "ROWID".equalsIgnoreCase(name);
  }
}
