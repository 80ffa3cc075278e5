/*
 * One key position of an index: a column name or expression text, its ordinal and its sort
 * direction.
 */
package org.apache.ddlutils.model;

/**
 * A column of an index: a column name or an expression.
 */
public class IndexColumn implements IDataBaseObject {

  private static final long serialVersionUID = 1L;

  private final String name;
  /**
   * Starts at 1: the PostgreSQL reader sets it to the column count plus one before appending.
   */
  private Integer ordinalPosition;
  /**
   * Becomes DESC after the name when the index is created; the comparator treats a flip as a
   * change.
   */
  private boolean descending;

  public IndexColumn(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public Integer getOrdinalPosition() {
    return ordinalPosition;
  }

  public void setOrdinalPosition(Integer ordinalPosition) {
    this.ordinalPosition = ordinalPosition;
  }

  public boolean isDescending() {
    return descending;
  }

  public void setDescending(boolean descending) {
    this.descending = descending;
  }
}
