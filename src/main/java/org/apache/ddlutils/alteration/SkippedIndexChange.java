package org.apache.ddlutils.alteration;

import org.apache.ddlutils.model.Index;
import org.apache.ddlutils.model.IndexImplBase;
import org.apache.ddlutils.model.Table;

/**
 * Represents an index change that is skipped.
 * 
 * 
 */
public class SkippedIndexChange extends SkippedChange implements IIndexChange
{
    /** The new index. */
    private Index _newIndex;

    /**
     * Creates a new change object.
     * 
     * @param table         The changed table
     * @param newIndex The new index
     */
    public SkippedIndexChange(Table table, Index newIndex)
    {
        super(table);
        // The index is only exposed through the getters. The inherited apply never adds it to the
        // model.
        _newIndex = newIndex;
    }

    /**
     * Returns the new index.
     * 
     * @return The new index
     */
    public Index getNewIndex()
    {
        return _newIndex;
    }

	@Override
	public IndexImplBase getIndex() {
		// An index that is not an IndexImplBase makes this cast throw ClassCastException.
		return (IndexImplBase) _newIndex;
	}
}
