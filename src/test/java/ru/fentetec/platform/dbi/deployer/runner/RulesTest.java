/*
 * Checks three deployer rules: how Java type names map to column types, which changes the model
 * comparator reports between two database models, and in what order view DDL is created and
 * dropped. The helpers build fresh columns, tables and models and turn each result into plain
 * strings, so every assertion compares text or lists of class names.
 */
package ru.fentetec.platform.dbi.deployer.runner;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.ddlutils.alteration.AddViewDdlChange;
import org.apache.ddlutils.alteration.ModelComparator;
import org.apache.ddlutils.alteration.RemoveViewDdlChange;
import org.apache.ddlutils.alteration.TableChangeImplBase;
import org.apache.ddlutils.model.CheckConstraint;
import org.apache.ddlutils.model.Column;
import org.apache.ddlutils.model.Database;
import org.apache.ddlutils.model.IndexColumn;
import org.apache.ddlutils.model.NonUniqueIndex;
import org.apache.ddlutils.model.Table;
import org.apache.ddlutils.model.UniqueIndex;
import org.junit.jupiter.api.Test;

import ru.fentetec.platform.dbi.deployment.without.ide.postgresql.utils.DeployerUtils;
import ru.fentetec.platform.dbi.deployment.without.ide.view.targetsql.ViewOrderCalculator;

class RulesTest {

    /**
     * Maps onto a new Column and renders its type, adding the size in parentheses only when it is
     * non-null. For example, ("java.lang.String", 20) gives "VARCHAR(20)" and ("java.lang.Long",
     * null) gives "NUMERIC".
     */
    private static String type(String javaType, Integer size, String hasTime) {
        Column column = new Column();
        DeployerUtils.setColumnTypeAndSize(column, javaType, size, hasTime);
        return column.getType() + (column.getSize() == null ? "" : "(" + column.getSize() + ")");
    }

    @Test
    void javaTypesMapToColumnTypes() {
        assertEquals("VARCHAR(20)", type("java.lang.String", 20, null));
        // A String with no size is expected to get the default length of 4000.
        assertEquals("VARCHAR(4000)", type("java.lang.String", null, null));
        assertEquals("NUMERIC", type("java.lang.Long", null, null));
        assertEquals("BOOLEAN", type("java.lang.Boolean", null, null));
        // The time flag is passed as the text "true" or "false", not as a boolean.
        assertEquals("DATE", type("java.util.Date", null, "false"));
        assertEquals("TIMESTAMP", type("java.sql.Timestamp", null, "true"));
        assertEquals("BLOB", type("byte[]", null, null));
        assertEquals("VARCHAR(4000)", type("java.util.UUID", null, null));

        // The same Column is reused on purpose: the second call must reset the size from "38,0" to
        // null as well as set the NUMERIC type code.
        Column id = new Column();
        DeployerUtils.setColumnIdentifierType(id, false);
        assertEquals("38,0", id.getSize());
        DeployerUtils.setColumnIdentifierType(id, true);
        assertEquals(Types.NUMERIC, id.getTypeCode());
        assertEquals(null, id.getSize());
    }

    /**
     * Columns come as flat triples of name, type code and size, so the loop steps by 3. A count
     * that is not a multiple of 3 throws ArrayIndexOutOfBoundsException, and a wrongly typed entry
     * throws ClassCastException.
     */
    private static Table table(String name, Object... columns) {
        Table table = new Table();
        table.setName(name);
        for (int i = 0; i < columns.length; i += 3) {
            Column column = new Column();
            column.setName((String) columns[i]);
            column.setTypeCode((Integer) columns[i + 1]);
            column.setSize((String) columns[i + 2]);
            table.addColumn(column);
        }
        return table;
    }

    /**
     * Keeps only the simple class name of each change, in the order returned, so the assertions
     * check both the kind and the order of the changes.
     */
    private static List<String> changes(Database current, Database desired) {
        return new ModelComparator().compare(current, desired).stream()
            .map(c -> c.getClass().getSimpleName()).collect(Collectors.toList());
    }

    @Test
    void comparatorAddsWhatIsMissingAndUpdatesWhatDiffers() {
        Database current = new Database();
        // The current model uses lowercase names, a non-unique index and a check condition written
        // in PostgreSQL's cast form.
        Table currentTable = table("Z#A", "id", Types.NUMERIC, "38,0", "c_num", Types.VARCHAR, "20", "c_old", Types.DATE, null);
        NonUniqueIndex currentIndex = new NonUniqueIndex();
        currentIndex.setName("ix_num");
        currentIndex.addColumn(new IndexColumn("c_num"));
        currentTable.addIndex(currentIndex);
        CheckConstraint currentCheck = new CheckConstraint();
        currentCheck.setName("chk_num");
        currentCheck.setCondition("((c_num)::text <> ''::text)");
        currentTable.addCheckConstraint(currentCheck);
        current.addTable(currentTable);

        Database desired = new Database();
        // Against the current model, C_NUM widens from 20 to 40, C_NEW replaces c_old, the index
        // becomes unique, and table Z#B exists only here.
        Table table = table("Z#A", "ID", Types.NUMERIC, "38,0", "C_NUM", Types.VARCHAR, "40", "C_NEW", Types.BOOLEAN, null);
        UniqueIndex index = new UniqueIndex();
        index.setName("IX_NUM");
        index.addColumn(new IndexColumn("C_NUM"));
        table.addIndex(index);
        CheckConstraint check = new CheckConstraint();
        check.setName("CHK_NUM");
        check.setCondition("C_NUM <> ''");
        table.addCheckConstraint(check);
        desired.addTable(table);
        desired.addTable(table("Z#B", "ID", Types.NUMERIC, "38,0"));

        // Exactly these five changes, in this order, are expected. None is expected for the check
        // constraint, even though its name case and condition text differ from the current one.
        assertEquals(List.of("ColumnDefinitionChange", "AddColumnChange", "UpdateIndexChange", "RemoveColumnChange",
            "CreateDDLChange"), changes(current, desired));
        // Comparing a model with itself must produce no changes.
        assertEquals(List.of(), changes(desired, desired));
    }

    @Test
    void viewsAreCreatedAfterTheViewsTheyReadAndDroppedBefore() {
        // Each view gets both an add and a remove change, and they are listed as C, A, B rather
        // than in dependency order. VW_C reads vw_b, and VW_B reads VW_A twice, in lowercase and
        // in uppercase followed by a newline.
        List<TableChangeImplBase> changes = new ArrayList<>();
        for (String[] view : new String[][] {{"VW_C", "select * from vw_b;"}, {"VW_A", "select 1"},
            {"VW_B", "select a.id from vw_a a join VW_A\nb on true"}}) {
            changes.add(new AddViewDdlChange(view[0], view[1]));
            changes.add(new RemoveViewDdlChange(view[0]));
        }
        ViewOrderCalculator order = new ViewOrderCalculator(changes);
        // Creation must follow the dependencies, A then B then C. Each statement is "CREATE VIEW
        // name AS " plus the query unchanged, keeping its semicolon and newline.
        assertEquals(List.of("CREATE VIEW VW_A AS select 1", "CREATE VIEW VW_B AS select a.id from vw_a a join VW_A\nb on true",
            "CREATE VIEW VW_C AS select * from vw_b;"), order.getSortedAddViewDDL());
        // Drops come in the reverse order, so a view is dropped before the views it reads.
        assertEquals(List.of("DROP VIEW IF EXISTS VW_C;", "DROP VIEW IF EXISTS VW_B;", "DROP VIEW IF EXISTS VW_A;"),
            order.getSortedRemoveViewDDL());
    }
}
