package org.apache.ddlutils.alteration;

import org.apache.ddlutils.model.CheckConstraint;
import org.apache.ddlutils.model.Table;

/**
 * Change action that updates a check constraint of a table.
 * 
 */
public class UpdateCheckConstraintChange extends RemoveCheckConstraintChange
{
    /**
     * Creates a new check change object.
     * 
     * @param table         The changed table
     * @param checkConstraint     The constraint
     */
    public UpdateCheckConstraintChange(Table table, CheckConstraint checkConstraint)
    {
        // apply is inherited from the removal base, so applying this only removes the matching
        // constraint.
        super(table, checkConstraint);
    }
}
