package org.apache.ddlutils.alteration;

import org.apache.ddlutils.model.CheckConstraint;
import org.apache.ddlutils.model.Database;
import org.apache.ddlutils.model.Table;

/**
 * Represents that a check constraint was added.
 * 
 * 
 */
public class AddCheckConstraintChange extends TableChangeImplBase implements

        ICheckConstraintChange
{
    /** The new check constraint. */
    private CheckConstraint _newCheckConstraint;

    /**
     * Creates a new change object.
     * 
     * @param table         The changed table
     * @param newCheckConstraint The new check constraint
     */
    public AddCheckConstraintChange(Table table, CheckConstraint newCheckConstraint)
    {
        super(table);
        _newCheckConstraint = newCheckConstraint;
    }

    /**
     * Returns the new check constraint.
     * 
     * @return The new check constraint
     */
    public CheckConstraint getNewCheckConstraint()
    {
        return _newCheckConstraint;
    }

    /**
     * {@inheritDoc}
     */
    public void apply(Database model, boolean caseSensitive)
    {
        // The constraint is added to the table with this change's name in the passed model, not to
        // the table instance given to the constructor.
        Table table = findChangedTable(model, caseSensitive);

        table.addCheckConstraint(_newCheckConstraint);
    }

	/**
	 * Returns the same object as getNewCheckConstraint, so code that only knows
	 * ICheckConstraintChange can reach it.
	 */
	@Override
	public CheckConstraint getConstraint() {
		return _newCheckConstraint;
	}
}
