package org.apache.ddlutils.alteration;

import org.apache.ddlutils.model.CheckConstraint;
import org.apache.ddlutils.model.Table;

/**
 * Change action that removes an check constraint from a table.
 * 
 */
public class RemoveCheckConstraintChange extends RemoveCheckConstraintChangeBase
{
    /**
     * Creates a new check change object.
     * 
     * @param table         The changed table
     * @param checkConstraint     The constraint
     */
    public RemoveCheckConstraintChange(Table table, CheckConstraint checkConstraint)
    {
        // All behaviour comes from the base class. This type only names the removal.
        super(table, checkConstraint);
    }
}
