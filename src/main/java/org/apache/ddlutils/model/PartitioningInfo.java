/*
 * Holds a partitioning description: LIST or RANGE, the partition column and the partition values
 * as strings. The constructor stores the given list itself in place of the default empty one.
 */
package org.apache.ddlutils.model;

import java.util.ArrayList;
import java.util.List;

public class PartitioningInfo {

  public enum PartitionType {
    LIST, RANGE;

    /**
     * Case-sensitive: "list" throws IllegalArgumentException and null throws NullPointerException.
     */
    public static PartitionType get(String name) {
      return valueOf(name);
    }
  }

  private PartitionType type = null;
  private Column column = null;
  private List<String> values = new ArrayList<>();

  public PartitioningInfo(PartitionType type, Column column, List<String> values) {
    this.type = type;
    this.column = column;
    this.values = values;
  }

  public PartitionType getType() {
    return type;
  }

  public Column getColumn() {
    return column;
  }

  public List<String> getValues() {
    return values;
  }
}
