package org.apache.ddlutils.alteration;

import java.util.Comparator;

import org.apache.ddlutils.model.Database;
import org.apache.ddlutils.model.Index;
import org.apache.ddlutils.model.IndexImplBase;
import org.apache.ddlutils.model.Table;

/**
 * Represents that a index was added.
 * 
 * 
 */
public class AddIndexChange extends TableChangeImplBase implements
        IIndexChange, Comparable<AddIndexChange>
{
    /** The new index. */
    private Index _newIndex;

    /**
     * Creates a new change object.
     * 
     * @param table         The changed table
     * @param newIndex The new index
     */
    public AddIndexChange(Table table, Index newIndex)
    {
        super(table);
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

    /**
     * {@inheritDoc}
     */
    public void apply(Database model, boolean caseSensitive)
    {
        Table table = findChangedTable(model, caseSensitive);

        table.addIndex(_newIndex);
    }

	@Override
	public IndexImplBase getIndex() {
		// A new index that is not an IndexImplBase makes this cast throw ClassCastException.
		return (IndexImplBase) _newIndex;
	}

	public String getIndexNameUpper() {
		// A null index name makes this throw NullPointerException, including during sorting.
		return _newIndex.getName().toUpperCase();
	}

	@Override
	public int compareTo(AddIndexChange o)
	{
		// Sorts by getChangedTableUpper, then by upper-cased index name, so names that differ only
		// in case compare equal.
		return Comparator.comparing(AddIndexChange::getChangedTableUpper).thenComparing(AddIndexChange::getIndexNameUpper)
				.compare(this, o);
	}
}
