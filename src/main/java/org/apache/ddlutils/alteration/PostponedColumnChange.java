package org.apache.ddlutils.alteration;

import java.util.Comparator;

import org.apache.ddlutils.model.Column;
import org.apache.ddlutils.model.Database;
import org.apache.ddlutils.model.DelayedActionsType;
import org.apache.ddlutils.model.Table;

/**
 * Delayed action that should be performed later.
 * <p>
 * It could be a column change as column name have been changed or a add index change as column have been added.
 */
public class PostponedColumnChange extends ColumnChangeImplBase implements IColumnChange, PostponedChange, Comparable<PostponedColumnChange> {

    /**
     * Supplies the group and type names used as the third and fourth sort keys. A null value
     * throws when two changes are compared.
     */
    private DelayedActionsType actionType;

    /** The new column definition. */
    private Column _newColumnDef;

    /**
     * Set only by the constructor and returned unchanged by isNeedRemove.
     */
    private boolean isNeedRemove;
   
    /**
     * Creates a new change object.
     *
     * @param table         The changed table
     * @param columnName    The old name of the column
     * @param newColumnDef  The new column definition
     * @param actionType    delayed action type and group
     * @param isNeedRemove  flag that the change should be removed
     */
    public PostponedColumnChange(Table table, String columnName, Column newColumnDef, DelayedActionsType actionType, boolean isNeedRemove) {
        // columnName is the old name, used to find the column in the model. The new definition may
        // carry a different name.
        super(table, columnName);
        this.actionType = actionType;
        _newColumnDef = newColumnDef;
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
        // The column is found in the passed model by its old name, not taken from the new
        // definition.
        Column column = findChangedColumn(database, caseSensitive);
        // Only these seven properties are copied onto the existing column. Its name and any other
        // properties keep their current values.
        column.setTypeCode(_newColumnDef.getTypeCode());
        column.setSize(_newColumnDef.getSize());
        column.setAutoIncrement(_newColumnDef.isAutoIncrement());
        column.setAutoIncrementSeq(_newColumnDef.getAutoIncrementSeq());
        column.setRequired(_newColumnDef.isRequired());
        column.setDescription(_newColumnDef.getDescription());
        column.setDefaultValue(_newColumnDef.getDefaultValue());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Column getColumn() {
        // Returns the new definition, not the column updated in the model.
        return _newColumnDef;
    }

    public String getColumnQualUpper() {
        // A null column qual makes this throw NullPointerException, including during sorting.
        return _newColumnDef.getColumnQual().toUpperCase();
    }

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
    public int compareTo(PostponedColumnChange o) {
        // Sort keys are table, column qual, group and type, and the first two ignore case. For
        // example, ("orders", "a", G, T) sorts before ("ORDERS", "b", G, T).
        return Comparator.comparing(PostponedColumnChange::getChangedTableUpper)
                .thenComparing(PostponedColumnChange::getColumnQualUpper)
                .thenComparing(PostponedColumnChange::getActionGroupName)
                .thenComparing(PostponedColumnChange::getActionTypeName)
                .compare(this, o);
    }
}
