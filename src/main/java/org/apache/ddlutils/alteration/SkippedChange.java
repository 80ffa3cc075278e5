package org.apache.ddlutils.alteration;

import org.apache.ddlutils.model.Database;
import org.apache.ddlutils.model.Table;

/**
 * Represents a change of a table that is skipped.
 * 
 * 
 */
public class SkippedChange extends TableChangeImplBase

{
    /**
     * Creates a new change object.
     * 
     * @param table         The changed table
     */
    public SkippedChange(Table table)
    {
        // Records only the table. apply leaves the model untouched, and subclasses inherit this
        // behaviour.
        super(table);
    }

    /**
     * {@inheritDoc}
     */
    public void apply(Database model, boolean caseSensitive) {
        // no operations for this change
    }
}
