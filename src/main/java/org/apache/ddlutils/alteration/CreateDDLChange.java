package org.apache.ddlutils.alteration;

import org.apache.ddlutils.model.Database;
import org.apache.ddlutils.model.Table;

/**
 * Flag to create ddl
 *
 */
public class CreateDDLChange implements ModelChange {
    /** The new table. */
    private Table _newTable;

    /**
     * Stays null until setCreateTableSql is called; this class never fills it.
     */
    private String createTableSql;

    /**
     * Holds only the table. apply leaves the model unchanged, so this change only marks a table
     * for DDL creation.
     */
    public CreateDDLChange(Table newTable) {
        _newTable = newTable;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void apply(Database database, boolean caseSensitive) {
    }

    /**
     * Returns the new table.
     *
     * @return The new table
     */
    public Table getNewTable() {
        return _newTable;
    }

    /**
     * Returns the new table name.
     *
     * @return The new table name
     */
    public String getTableName() {
        return _newTable.getName();
    }
    /**
     * Sets the create table ddl.
     * @param createTableSql
     */
    public void setCreateTableSql(String createTableSql) {
        this.createTableSql = createTableSql;
    }

    public String getCreateTableSql() {
        return this.createTableSql;
    }
}
