package org.apache.ddlutils.alteration;

import org.apache.ddlutils.model.Database;
import org.apache.ddlutils.model.Index;
import org.apache.ddlutils.model.IndexImplBase;
import org.apache.ddlutils.model.Table;

/**
 * Change action that removes an index from a table.
 * 
 * 
 */
public class RemoveIndexChange extends IndexChangeImplBase implements IIndexChange
{
    /** The removed index. */
    private Index _removeIndex;

    /**
     * Creates a new remove index change object.
     * 
     * @param table         The changed table
     * @param index         The removed index
     */
    public RemoveIndexChange(Table table, Index index)
    {
        // The base class receives the same index that is kept here.
        super(table, index);
        _removeIndex = index;
    }

    /**
     * Returns the removed index.
     * 
     * @return The index
     */
    public Index getRemoveIndex()
    {
        return _removeIndex;
    }

    /**
     * {@inheritDoc}
     */
    public void apply(Database model, boolean caseSensitive)
    {
        // The index removed is the one held by this change. findChangedIndex below returns it
        // without searching the model.
        findChangedTable(model, caseSensitive).removeIndex(findChangedIndex(model, caseSensitive));
    }

    @Override
    public Index findChangedIndex(Database model, boolean caseSensitive)
    {
        // Ignores both arguments and always returns the index given to the constructor.
        return _removeIndex;
    }

    @Override
    public IndexImplBase getIndex() {
        // An index that is not an IndexImplBase makes this cast throw ClassCastException.
        return (IndexImplBase) _removeIndex;
    }
}
