/*
 * Holds a foreign key to drop; apply removes from the model's table the key whose name matches the
 * stored key's name, ignoring case.
 */
package org.apache.ddlutils.alteration;

import org.apache.ddlutils.model.Database;
import org.apache.ddlutils.model.ForeignKey;
import org.apache.ddlutils.model.Table;

/**
 * A foreign key removed from a table.
 */
public class RemoveForeignKeyChange extends TableChangeImplBase implements IForeignKeyChange {

  private final ForeignKey foreignKey;

  public RemoveForeignKeyChange(Table table, ForeignKey foreignKey) {
    super(table);
    this.foreignKey = foreignKey;
  }

  @Override
  public ForeignKey getForeignKey() {
    return foreignKey;
  }

  @Override
  public void apply(Database model, boolean caseSensitive) {
    Table table = findChangedTable(model, caseSensitive);
    // The model's own entry is looked up by name and removed; when none matches, removing null
    // leaves the list as it is.
    table.removeForeignKey(table.findForeignKey(foreignKey.getName()));
  }
}
