package org.apache.ddlutils.alteration;

import org.apache.ddlutils.model.Database;
import org.apache.ddlutils.model.Table;

/**
 * Change that creates the partitions of a table.
 *
 */
public class CreateTablePartitionsChange extends TableChangeImplBase {
    /**
     * CreateTablePartitionsChange
     * @param table table
     * */
    public CreateTablePartitionsChange(Table table) {
        super(table);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void apply(Database database, boolean caseSensitive) {
        // Applying this change to a model always throws. It only marks the table whose partitions
        // are to be created.
        throw new UnsupportedOperationException();
    }
}
