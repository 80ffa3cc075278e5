/*
 * Contract of an index model; the default getTypeIndex classes an index by its name alone, and the
 * comparator never drops one classed as PK.
 */
package org.apache.ddlutils.model;

import java.util.List;

public interface Index extends IDataBaseObject {

  String getName();

  void setName(String name);

  void addColumn(IndexColumn column);

  List<IndexColumn> getColumns();

  int getColumnCount();

  boolean isUnique();

  boolean isNullsNotDistinct();

  void setNullsNotDistinct(boolean nullsNotDistinct);

  default TypeIndex getTypeIndex() {
    return TypeIndex.getTypeIndexForName(getName());
  }
}
