/*
 * Pairs a column as it stands with the wanted column; apply finds the column in a model by the
 * current name and copies the new type code, size, required flag and default onto it.
 */
package org.apache.ddlutils.alteration;

import org.apache.ddlutils.model.Column;
import org.apache.ddlutils.model.Database;
import org.apache.ddlutils.model.Table;

/**
 * New type, size, required flag or default of an existing column.
 */
public class ColumnDefinitionChange extends ColumnChangeImplBase implements IColumnChange {

  private final Column currentColumn;
  private final Column newColumn;

  public ColumnDefinitionChange(Table table, Column currentColumn, Column newColumn) {
    // The lookup name is the current column's, so apply never uses the name of newColumn.
    super(table, currentColumn.getName());
    this.currentColumn = currentColumn;
    this.newColumn = newColumn;
  }

  public Column getCurrentColumn() {
    return currentColumn;
  }

  @Override
  public Column getColumn() {
    return newColumn;
  }

  @Override
  public void apply(Database model, boolean caseSensitive) {
    Column column = findChangedColumn(model, caseSensitive);
    // Name, primary key and auto-increment settings of the found column stay as they were.
    column.setTypeCode(newColumn.getTypeCode());
    column.setSize(newColumn.getSize());
    column.setRequired(newColumn.isRequired());
    column.setDefaultValue(newColumn.getDefaultValue());
  }
}
