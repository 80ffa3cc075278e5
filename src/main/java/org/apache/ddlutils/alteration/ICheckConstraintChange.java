package org.apache.ddlutils.alteration;

import org.apache.ddlutils.model.CheckConstraint;
import org.apache.ddlutils.model.Table;

/**
 * Base interface for check constraint related changes.
 * 
 * 
 */
public interface ICheckConstraintChange extends ModelChange
{
    /**
     * Returns the affected check constraint.
     * 
     * @return The check constraint
     */
    CheckConstraint getConstraint();
    
    /**
     * Returns the affected table.
     * 
     * @return The table
     */
    Table getTable();
}
