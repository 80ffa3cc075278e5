package org.apache.ddlutils.alteration;

import org.apache.ddlutils.model.ForeignKey;
import org.apache.ddlutils.model.Table;

/**
 * Base interface for foreign key related changes.
 * 
 * 
 */
public interface IForeignKeyChange
{

    /**
     * Returns the affected table.
     * 
     * @return The table
     */
    Table getTable();

    /**
     * Returns the affected foreign key.
     * 
     * @return The foreign key
     */
    ForeignKey getForeignKey();
}
