/*
 * Holds a column to add to a table; apply appends that same Column object to the model's table of
 * that name, found through findChangedTable with its case rule.
 */
package org.apache.ddlutils.alteration;

import org.apache.ddlutils.model.Column;
import org.apache.ddlutils.model.Database;
import org.apache.ddlutils.model.Table;

/**
 * A column added to an existing table.
 */
public class AddColumnChange extends TableChangeImplBase implements IColumnChange {

  private final Column newColumn;

  public AddColumnChange(Table table, Column newColumn) {
    super(table);
    this.newColumn = newColumn;
  }

  @Override
  public Column getColumn() {
    return newColumn;
  }

  @Override
  public void apply(Database model, boolean caseSensitive) {
    findChangedTable(model, caseSensitive).addColumn(newColumn);
  }
}
