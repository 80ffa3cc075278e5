package org.apache.ddlutils.alteration;

import org.apache.ddlutils.model.Column;
import org.apache.ddlutils.model.Table;

/**
 * Base interface for column related changes.
 * 
 * 
 */
public interface IColumnChange extends ModelChange
{
    /**
     * Returns the affected column.
     * 
     * @return The column
     */
    Column getColumn();
    
    /**
     * Returns the affected table.
     * 
     * @return The table
     */
    Table getTable();
}
