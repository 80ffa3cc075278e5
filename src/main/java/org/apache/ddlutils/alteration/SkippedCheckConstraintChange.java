package org.apache.ddlutils.alteration;

import org.apache.ddlutils.model.CheckConstraint;
import org.apache.ddlutils.model.Table;

/**
 * Represents a check constraint change that is skipped.
 * 
 * 
 */
public class SkippedCheckConstraintChange extends SkippedChange implements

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
    public SkippedCheckConstraintChange(Table table, CheckConstraint newCheckConstraint)
    {
        super(table);
        // The constraint is only exposed through the getters. The inherited apply never adds it to
        // the model.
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
	 * Returns the same object as getNewCheckConstraint.
	 */
	@Override
	public CheckConstraint getConstraint() {
		return _newCheckConstraint;
	}
}
