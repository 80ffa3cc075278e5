/*
 * Models one table: columns, indexes, foreign keys, check constraints, view DDL and optional
 * partitioning, each list kept in insertion order. The find methods scan a list and return the
 * first match or null; name lookups ignore case unless a caseSensitive argument asks otherwise.
 * The remove methods take the object itself, since List.remove matches by equals, so the remove
 * changes first look up the model's own instance.
 */
package org.apache.ddlutils.model;

import java.util.ArrayList;
import java.util.List;

public class Table extends DataBaseObject {

  private static final long serialVersionUID = 1L;

  private String name;
  private final List<Column> columns = new ArrayList<>();
  private final List<Index> indices = new ArrayList<>();
  private final List<ForeignKey> foreignKeys = new ArrayList<>();
  private final List<CheckConstraint> checkConstraints = new ArrayList<>();
  private final List<ViewDdl> viewDdls = new ArrayList<>();
  /**
   * Null for a table that is not partitioned.
   */
  private PartitioningInfo partitioningInfo;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public List<Column> getColumns() {
    return columns;
  }

  public void addColumn(Column column) {
    columns.add(column);
  }

  public void removeColumn(Column column) {
    // An absent or null column leaves the list unchanged.
    columns.remove(column);
  }

  public Column findColumn(String name) {
    return findColumn(name, false);
  }

  public Column findColumn(String name, boolean caseSensitive) {
    // With duplicate names such as "ID" and "id", a case-ignoring lookup returns the earlier one.
    return columns.stream()
      .filter(c -> caseSensitive ? c.getName().equals(name) : c.getName().equalsIgnoreCase(name))
      .findFirst().orElse(null);
  }

  public Column[] getPrimaryKeyColumns() {
    // In column order; an empty array when no column is a key, and then the platform writes no key
    // constraint.
    return columns.stream().filter(Column::isPrimaryKey).toArray(Column[]::new);
  }

  public List<Index> getIndices() {
    return indices;
  }

  public void addIndex(Index index) {
    indices.add(index);
  }

  public void removeIndex(Index index) {
    indices.remove(index);
  }

  public Index findIndex(String name) {
    // Always ignores case; indexes have no case-sensitive lookup.
    return indices.stream().filter(i -> i.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
  }

  public List<ForeignKey> getForeignKeys() {
    return foreignKeys;
  }

  public void addForeignKey(ForeignKey foreignKey) {
    foreignKeys.add(foreignKey);
  }

  public void removeForeignKey(ForeignKey foreignKey) {
    foreignKeys.remove(foreignKey);
  }

  public ForeignKey findForeignKey(String name) {
    // Same rule as findIndex: the first key whose name matches ignoring case.
    return foreignKeys.stream().filter(f -> f.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
  }

  public List<CheckConstraint> getCheckConstraints() {
    return checkConstraints;
  }

  public void addCheckConstraint(CheckConstraint checkConstraint) {
    checkConstraints.add(checkConstraint);
  }

  public void removeCheckConstraint(CheckConstraint checkConstraint) {
    checkConstraints.remove(checkConstraint);
  }

  public CheckConstraint findCheckConstraint(CheckConstraint checkConstraint, boolean caseSensitive) {
    // With caseSensitive the names must match exactly; otherwise CheckConstraint.equalsIgnoreCase
    // decides.
    return checkConstraints.stream().filter(c -> caseSensitive ? c.getName().equals(checkConstraint.getName())
      : c.equalsIgnoreCase(checkConstraint)).findFirst().orElse(null);
  }

  public List<ViewDdl> getViewDdls() {
    return viewDdls;
  }

  public void addViewDdl(ViewDdl viewDdl) {
    viewDdls.add(viewDdl);
  }

  public PartitioningInfo getPartitioningInfo() {
    return partitioningInfo;
  }

  public void setPartitioningInfo(PartitioningInfo partitioningInfo) {
    this.partitioningInfo = partitioningInfo;
  }
}
