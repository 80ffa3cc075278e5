package org.apache.ddlutils.alteration;

import org.apache.ddlutils.model.Database;
import org.apache.ddlutils.model.Table;

/**
 * Base of the changes of one table; the table may be null for a change that has none.
 */
public abstract class TableChangeImplBase implements ModelChange {

  private final Table table;

  public TableChangeImplBase(Table table) {
    this.table = table;
  }

  public Table getTable() {
    return table;
  }

  public String getChangedTable() {
    return table == null ? null : table.getName();
  }

  public String getChangedTableUpper() {
    return getChangedTable().toUpperCase();
  }

  public Table findChangedTable(Database model, boolean caseSensitive) {
    Table found = model.findTable(getChangedTable());
    return found == null || (caseSensitive && !found.getName().equals(getChangedTable())) ? null : found;
  }
}
