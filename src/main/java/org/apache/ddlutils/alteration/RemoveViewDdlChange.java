package org.apache.ddlutils.alteration;

import org.apache.ddlutils.model.Database;
import org.apache.ddlutils.model.Table;
import org.apache.ddlutils.model.ViewDdl;

/**
 * Represents that a view DDL was removed.
 * 
 * 
 */
public class RemoveViewDdlChange extends TableChangeImplBase
{
    /** The ViewDdl that drops the view. */
    private ViewDdl _viewDdl;

    /**
     * The only placeholder is the view name, and the statement ends with a semicolon; "v1" gives
     * "DROP VIEW IF EXISTS v1;".
     */
    private static final String DROP_VIEW = "DROP VIEW IF EXISTS %s;";

    /**
     * Creates a new change object.
     * 
     * @param table        The changed table
     * @param newViewDdl The ViewDdl to remove
     */
    public RemoveViewDdlChange(Table table, ViewDdl newViewDdl)
    {
        super(table);
        // Only the name of the given ViewDdl is kept. Its DDL text is replaced by the drop
        // statement.
        _viewDdl = new ViewDdl(newViewDdl.getName(), String.format(DROP_VIEW, newViewDdl.getName()));
    }

    /**
     * Creates a new change object.
     *
     * @param name        The view name
     */
    public RemoveViewDdlChange(String name)
    {
        super(null);
        _viewDdl = new ViewDdl(name, String.format(DROP_VIEW, name));
    }

    /**
     * Returns the new ViewDdl.
     *
     * @return The delete ViewDdl
     */
    public ViewDdl getNewViewDdl()
    {
        return _viewDdl;
    }

    /**
     * {@inheritDoc}
     */
    public void apply(Database model, boolean caseSensitive)
    {
        // Applying this change to a model always throws. It only carries the drop DDL.
        throw new UnsupportedOperationException();
    }
}
