/*
 * One column pair of a foreign key: the local Column object and the referenced column's name as
 * plain text.
 */
package org.apache.ddlutils.model;

public class Reference implements IDataBaseObject {

  private static final long serialVersionUID = 1L;

  /**
   * The PostgreSQL reader resolves this through findColumn, so it is null when no column of that
   * name exists.
   */
  private Column localColumn;
  private String foreignColumnName;

  public Column getLocalColumn() {
    return localColumn;
  }

  public void setLocalColumn(Column localColumn) {
    this.localColumn = localColumn;
  }

  public String getForeignColumnName() {
    return foreignColumnName;
  }

  public void setForeignColumnName(String foreignColumnName) {
    this.foreignColumnName = foreignColumnName;
  }
}
