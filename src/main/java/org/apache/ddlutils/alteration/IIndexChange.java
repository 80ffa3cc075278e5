package org.apache.ddlutils.alteration;

import org.apache.ddlutils.model.IndexImplBase;
import org.apache.ddlutils.model.Table;

/**
 * Base interface for index related changes.
 * 
 * 
 */
public interface IIndexChange
{
    /**
     * Returns the affected index.
     * 
     * @return The index
     */
    IndexImplBase getIndex();
    
    /**
     * Returns the affected table.
     * 
     * @return The table
     */
    Table getTable();
}
