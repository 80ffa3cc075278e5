package org.apache.ddlutils.alteration;

import org.apache.ddlutils.model.Database;
import org.apache.ddlutils.model.Table;
import org.apache.ddlutils.model.ViewDdl;

/**
 * Represents that a view DDL was added.
 * 
 * 
 */
public class AddViewDdlChange extends TableChangeImplBase
{
    /** The new ViewDdl. */
    private ViewDdl _viewDdl;

    /**
     * The first placeholder is the view name and the second is the query, inserted as given; "v1"
     * and "SELECT 1" give "CREATE VIEW v1 AS SELECT 1".
     */
    private static final String CREATE_VIEW = "CREATE VIEW %s AS %s";

    /**
     * Creates a new change object.
     * 
     * @param table        The changed table
     * @param newViewDdl The new ViewDdl
     */
    public AddViewDdlChange(Table table, ViewDdl newViewDdl)
    {
        super(table);
        _viewDdl = newViewDdl;
    }

    /**
     * Creates a new change object.
     * 
     * @param name        The view name
     * @param body        The view query
     */
    public AddViewDdlChange(String name, String body)
    {
        // This change has no table; only the name and the built DDL are kept.
        super(null);
        _viewDdl = new ViewDdl(name, String.format(CREATE_VIEW, name, body));
    }

    /**
     * Returns the new ViewDdl.
     *
     * @return The new ViewDdl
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
        // Adds the ViewDdl to the table found by name in the passed model.
        Table table = findChangedTable(model, caseSensitive);

        table.addViewDdl(_viewDdl);
    }
}
