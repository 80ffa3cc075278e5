package org.apache.ddlutils.alteration;

import java.util.Comparator;

import org.apache.ddlutils.model.Database;
import org.apache.ddlutils.model.DelayedActionsType;
import org.apache.ddlutils.model.Index;
import org.apache.ddlutils.model.IndexImplBase;
import org.apache.ddlutils.model.Table;

/**
 * Transfer action that should be performed later.
 * <p>
 * It could be a add index change as column have been added.
 *
 */
public class PostponedAddIndexChange extends TableChangeImplBase implements IIndexChange, PostponedChange, Comparable<PostponedAddIndexChange> {
    /**
     * Supplies the group and type names used as the third and fourth sort keys. A null value
     * throws when two changes are compared.
     */
    private DelayedActionsType actionType;
    /**
     * The new index.
     */
    private Index _newIndex;

    /**
     * Set only by the constructor and returned unchanged by isNeedRemove.
     */
    private boolean isNeedRemove;

    /**
     * Creates a new change object.
     *
     * @param table       The changed table
     * @param newIndex    The new index
     * @param actionType  delayed action type and group
     * @param isNeedRemove flag that the change should be removed
     */
    public PostponedAddIndexChange(Table table, Index newIndex, DelayedActionsType actionType, boolean isNeedRemove) {
        super(table);
        this.actionType = actionType;
        _newIndex = newIndex;
        this.isNeedRemove = isNeedRemove;
    }

    @Override
    public DelayedActionsType getActionType() {
        return actionType;
    }

    public boolean isNeedRemove() {
        return isNeedRemove;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void apply(Database database, boolean caseSensitive) {
        // Adds the index to the table found by name in the passed model.
        Table table = findChangedTable(database, caseSensitive);
        table.addIndex(_newIndex);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IndexImplBase getIndex() {
        // An index that is not an IndexImplBase makes this cast throw ClassCastException.
        return (IndexImplBase) _newIndex;
    }

    public String getIndexNameUpper() {
        return _newIndex.getName().toUpperCase();
    }

    /**
     * compareTo does not use this. It compares the table name as given.
     */
    public String getChangedTableUpper() {
        return getChangedTable().toUpperCase();
    }

    public String getActionTypeName() {
        return actionType.getActionType();
    }

    public String getActionGroupName() {
        return actionType.getActionGroup();
    }

    @Override
    public int compareTo(PostponedAddIndexChange o) {
        // Table names are compared with case, so "ORDERS" sorts before "orders". Index names are
        // compared without case. The group is compared before the type.
        return Comparator.comparing(PostponedAddIndexChange::getChangedTable)
                .thenComparing(PostponedAddIndexChange::getIndexNameUpper)
                .thenComparing(PostponedAddIndexChange::getActionGroupName)
                .thenComparing(PostponedAddIndexChange::getActionTypeName)
                .compare(this, o);
    }
}
