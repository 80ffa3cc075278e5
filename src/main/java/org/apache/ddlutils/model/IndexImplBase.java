/*
 * Stores what both index kinds share: name, ordered key columns and the nulls-not-distinct flag;
 * subclasses decide only isUnique.
 */
package org.apache.ddlutils.model;

import java.util.ArrayList;
import java.util.List;

public abstract class IndexImplBase implements Index {

  private static final long serialVersionUID = 1L;

  private String name;
  /**
   * List order is key order; the comparator matches columns by position.
   */
  private final List<IndexColumn> columns = new ArrayList<>();
  /**
   * Written as NULLS NOT DISTINCT only by the PostgreSQL 15 platform, and only for unique indexes.
   */
  private boolean nullsNotDistinct;

  @Override
  public String getName() {
    return name;
  }

  @Override
  public void setName(String name) {
    this.name = name;
  }

  @Override
  public void addColumn(IndexColumn column) {
    columns.add(column);
  }

  @Override
  public List<IndexColumn> getColumns() {
    return columns;
  }

  @Override
  public int getColumnCount() {
    return columns.size();
  }

  @Override
  public boolean isNullsNotDistinct() {
    return nullsNotDistinct;
  }

  @Override
  public void setNullsNotDistinct(boolean nullsNotDistinct) {
    this.nullsNotDistinct = nullsNotDistinct;
  }
}
