/*
 * Base for changes that target one index; findChangedIndex resolves the table with the case rule,
 * then the index by the stored index's name.
 */
package org.apache.ddlutils.alteration;

import org.apache.ddlutils.model.Database;
import org.apache.ddlutils.model.Index;
import org.apache.ddlutils.model.Table;

/**
 * Base of the changes of one index, found by its name.
 */
public abstract class IndexChangeImplBase extends TableChangeImplBase {

  private final Index index;

  public IndexChangeImplBase(Table table, Index index) {
    super(table);
    this.index = index;
  }

  public Index findChangedIndex(Database model, boolean caseSensitive) {
    Table table = findChangedTable(model, caseSensitive);
    // Index names match ignoring case whatever caseSensitive says, because Table.findIndex uses
    // equalsIgnoreCase.
    return table == null ? null : table.findIndex(index.getName());
  }
}
