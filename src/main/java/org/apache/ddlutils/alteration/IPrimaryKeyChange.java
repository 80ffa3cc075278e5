package org.apache.ddlutils.alteration;

import org.apache.ddlutils.model.Table;

/**
 * Base interface for primary key related changes.
 * 
 * 
 */
public interface IPrimaryKeyChange
{
    /**
     * Returns the affected table.
     * 
     * @return The table
     */
    Table getTable();
}
