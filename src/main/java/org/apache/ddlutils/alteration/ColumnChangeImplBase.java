/*
 * Base for changes that target one column by its name; findChangedColumn resolves the table first,
 * then the column inside it, with the same caseSensitive rule for both.
 */
package org.apache.ddlutils.alteration;

import org.apache.ddlutils.model.Column;
import org.apache.ddlutils.model.Database;
import org.apache.ddlutils.model.Table;

/**
 * Base of the changes of one column, found by its name.
 */
public abstract class ColumnChangeImplBase extends TableChangeImplBase {

  private final String columnName;

  public ColumnChangeImplBase(Table table, String columnName) {
    super(table);
    this.columnName = columnName;
  }

  public Column findChangedColumn(Database model, boolean caseSensitive) {
    Table table = findChangedTable(model, caseSensitive);
    // Null when either the table or the column is missing.
    return table == null ? null : table.findColumn(columnName, caseSensitive);
  }
}
