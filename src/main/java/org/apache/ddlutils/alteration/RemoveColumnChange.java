/*
 * Holds a column to drop; apply finds the table and the column in it by the stored column's name
 * under the same case rule, and removes that found object.
 */
package org.apache.ddlutils.alteration;

import org.apache.ddlutils.model.Column;
import org.apache.ddlutils.model.Database;
import org.apache.ddlutils.model.Table;

/**
 * A column removed from a table.
 */
public class RemoveColumnChange extends ColumnChangeImplBase implements IColumnChange {

  private final Column column;

  public RemoveColumnChange(Table table, Column column) {
    super(table, column.getName());
    this.column = column;
  }

  @Override
  public Column getColumn() {
    return column;
  }

  @Override
  public void apply(Database model, boolean caseSensitive) {
    // When no column matches, removing null leaves the table's list unchanged.
    findChangedTable(model, caseSensitive).removeColumn(findChangedColumn(model, caseSensitive));
  }
}
