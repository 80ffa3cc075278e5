package org.apache.ddlutils.alteration;

import org.apache.ddlutils.model.CheckConstraint;
import org.apache.ddlutils.model.Database;
import org.apache.ddlutils.model.Table;

/**
 * Base class for change actions that removed a check constraint from a table.
 * 
 * 
 */
public class RemoveCheckConstraintChangeBase extends TableChangeImplBase implements
        ICheckConstraintChange
{
    /** The removed check constraint. */
    private CheckConstraint _removeCheckConstraint;

    /**
     * Creates a new check change object.
     * 
     * @param table         The changed table
     * @param checkConstraint     The constraint
     */
    public RemoveCheckConstraintChangeBase(Table table, CheckConstraint checkConstraint)
    {
        super(table);
        _removeCheckConstraint = checkConstraint;
    }

    /**
     * Returns the removed check constraint.
     * 
     * @return The check constraint
     */
    public CheckConstraint getRemoveCheckConstraint()
    {
        return _removeCheckConstraint;
    }

    /**
     * {@inheritDoc}
     */
    public void apply(Database model, boolean caseSensitive)
    {
        Table table = findChangedTable(model, caseSensitive);

        // If no table with this name is in the model, nothing is removed and no error is raised.
        if (table != null)
        {
            // The constraint is matched again in the model's table using the case flag. The match,
            // not the held object, is what gets removed.
            table.removeCheckConstraint(table.findCheckConstraint(_removeCheckConstraint, caseSensitive));
        }
    }

	@Override
	public CheckConstraint getConstraint() {
		return _removeCheckConstraint;
	}
}
