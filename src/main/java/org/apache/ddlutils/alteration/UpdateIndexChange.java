package org.apache.ddlutils.alteration;

import org.apache.ddlutils.model.Index;
import org.apache.ddlutils.model.Table;

/**
 * Change for updating an index on a table.
 *
 */
public class UpdateIndexChange extends RemoveIndexChange
{
    /**
     * Creates a new change object.
     * @param table         The changed table
     * @param index         The updated index
     */
    public UpdateIndexChange(Table table, Index index)
    {
        // apply is inherited from RemoveIndexChange, so applying this only removes the held index.
        super(table, index);
    }
}
