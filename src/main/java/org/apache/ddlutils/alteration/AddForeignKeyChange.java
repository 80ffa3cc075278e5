/*
 * Holds a foreign key to add to a table; apply appends that same ForeignKey object to the model's
 * table of that name, found through findChangedTable with its case rule.
 */
package org.apache.ddlutils.alteration;

import org.apache.ddlutils.model.Database;
import org.apache.ddlutils.model.ForeignKey;
import org.apache.ddlutils.model.Table;

/**
 * A foreign key added to a table.
 */
public class AddForeignKeyChange extends TableChangeImplBase implements IForeignKeyChange {

  private final ForeignKey foreignKey;

  public AddForeignKeyChange(Table table, ForeignKey foreignKey) {
    super(table);
    this.foreignKey = foreignKey;
  }

  @Override
  public ForeignKey getForeignKey() {
    return foreignKey;
  }

  @Override
  public void apply(Database model, boolean caseSensitive) {
    findChangedTable(model, caseSensitive).addForeignKey(foreignKey);
  }
}
