package org.apache.ddlutils.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The tables of a schema.
 */
public class Database {

  private final List<Table> tables = new ArrayList<>();

  public List<Table> getTables() {
    return tables;
  }

  public void addTable(Table table) {
    tables.add(table);
  }

  /**
   * Names are compared ignoring case; null when there is no such table.
   */
  public Table findTable(String name) {
    return tables.stream().filter(t -> t.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
  }
}
