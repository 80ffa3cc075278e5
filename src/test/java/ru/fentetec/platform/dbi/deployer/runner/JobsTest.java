/*
 * Integration tests of the runner's commands other than plain deploy: -init, recreating dependent
 * views, postponed actions, -clean, -delete, -mt and -create_audit_partitions. Each test works in
 * its own schema from DbTest, runs commands through run(), and checks catalog queries, script
 * files or backup files. Several tests run a command twice to show that a second run changes
 * nothing or reports no errors.
 */
package ru.fentetec.platform.dbi.deployer.runner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.beust.jcommander.ParameterException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.Test;

import ru.fentetec.platform.dbi.deployment.without.ide.DbiRuntimeException;

class JobsTest extends DbTest {

    /**
     * A property with length 10 and not-null set, shared by several tests.
     */
    private static final String CODE = prop("CODE", "java.lang.String", "length", "10", "not-null", "true");

    @Test
    void initCreatesSchemaAndServiceTableAndCanRunAgain() throws Exception {
        // The schema is dropped first, so -init must create it; the second run must succeed over
        // what the first created.
        sql("drop schema " + schema);
        run("-init");
        run("-init");
        assertEquals(List.of("Z#DBI_DELAYED_ACTIONS"), relations("r,p"));
    }

    @Test
    void recreateDependenciesSavesDropsAndRecreatesViewsInOrder() throws Exception {
        // vw_rpt_b reads vw_crit_a, so the dependent view must be dropped first and created last.
        sql("create view vw_crit_a as select 1 as id, 2 as old_vw_rpt_b; create view vw_rpt_b as select id from vw_crit_a");
        Path folder = dir.resolve("f");
        run("-init", "-recreate-dependencies", "-folder", folder.toString());
        assertEquals(List.of("1"), query("select id from vw_rpt_b"));
        // An event trigger rejects every CREATE TABLE, and the service table is dropped, so the
        // next -init fails while recreating it.
        sql("create function no_tables() returns event_trigger language plpgsql as $$ begin raise exception 'no'; end $$;"
            + " create event trigger no_tables on ddl_command_start when tag in ('CREATE TABLE') execute function no_tables();"
            + " drop table \"Z#DBI_DELAYED_ACTIONS\"");
        try {
            assertThrows(DbiRuntimeException.class, () -> run("-init", "-recreate-dependencies", "-folder", folder.toString()));
        } finally {
            // Event triggers belong to the whole database, not the schema, so the trigger is
            // removed even if the assertion fails.
            sql("drop event trigger no_tables");
        }
        // After the failed run, the saved view still works.
        assertEquals(List.of("1"), query("select id from vw_rpt_b"));
        String create = Files.readString(folder.resolve("ddl_scripts/views/create_views_target_sql.sql"));
        String drop = Files.readString(folder.resolve("ddl_scripts/views/drop_views_target_sql.sql"));
        assertTrue(create.indexOf("VIEW VW_CRIT_A") < create.indexOf("VIEW VW_RPT_B"), create);
        assertTrue(drop.indexOf("VW_RPT_B") < drop.indexOf("VW_CRIT_A"), drop);
    }

    @Test
    void postponedActionsAreStoredThenRun() throws Exception {
        run("-init");
        run("-deploy", "-jar", jar("Client.hbm.xml", hbm("CLIENT", "")).toString(), "-apply");
        sql("insert into \"Z#CLIENT\" values (1)");
        Path jar = jar("Client.hbm.xml", hbm("CLIENT", CODE), "indexes/IX_CODE.idx.xml", index("CLIENT", "IX_CODE", "NONUNIQUE", "C_CODE"));
        // With -postponed, the not-null rule and the index are not applied now; the second
        // identical run must still report no errors.
        run("-deploy", "-jar", jar.toString(), "-apply", "-postponed");
        assertTrue(run("-deploy", "-jar", jar.toString(), "-apply", "-postponed").contains("errors: 0"));
        String nullable = "select is_nullable from information_schema.columns where table_schema = '" + schema + "' and column_name = 'c_code'";
        assertEquals(List.of("YES"), query(nullable));
        // The column stays nullable and no ix_code exists yet.
        assertEquals(List.of("PK_Z#CLIENT", "Z#DBI_DELAYED_ACTIONS_pkey"), relations("i"));
        String actions = "select action_group, action_type, execute_success from \"Z#DBI_DELAYED_ACTIONS\" order by id";
        // Exactly two stored actions, both with a null result, show the second run added no
        // duplicates.
        assertEquals(List.of("CREATE_RESTRICTIONS|SET_NOT_NULL|null", "CREATE_RESTRICTIONS|CREATE_INDEX|null"), query(actions));

        // Filling the column lets the stored not-null action succeed.
        sql("update \"Z#CLIENT\" set c_code = 'A'");
        assertTrue(run("-postponed_actions_run", "-create_restrictions", "-apply").contains("errors: 0"));
        assertEquals(List.of("NO"), query(nullable));
        assertEquals(List.of("PK_Z#CLIENT", "Z#DBI_DELAYED_ACTIONS_pkey", "ix_code"), relations("i"));
        // Both actions are then marked 1, and a second run of the actions reports no errors.
        assertEquals(List.of("CREATE_RESTRICTIONS|SET_NOT_NULL|1", "CREATE_RESTRICTIONS|CREATE_INDEX|1"), query(actions));
        assertTrue(run("-postponed_actions_run", "-create_restrictions", "-apply").contains("errors: 0"));
        // Without its parameters, the postponed-action runner rejects the call with a parameter
        // error.
        assertThrows(ParameterException.class, () -> new PostponedRun().run());
    }

    @Test
    void cleanDropsOnlyWhatTheArchiveNoLongerHas() throws Exception {
        String name = prop("NAME", "java.lang.String");
        run("-deploy", "-jar", jar("Client.hbm.xml", hbm("CLIENT", name + CODE),
            "indexes/IX_CODE.idx.xml", index("CLIENT", "IX_CODE", "NONUNIQUE", "C_CODE")).toString(), "-apply");
        sql("insert into \"Z#CLIENT\" values (1, 'n', 'c')");
        // The new archive no longer has CODE or its index; -clean drops both and keeps the row's
        // other data.
        run("-clean", "-jar", jar("Client.hbm.xml", hbm("CLIENT", name)).toString());
        assertEquals(List.of("1|n"), query("select * from \"Z#CLIENT\""));
        assertEquals(List.of("PK_Z#CLIENT"), relations("i"));
    }

    @Test
    void deleteWritesTheScriptBacksUpAndDrops() throws Exception {
        Path jar = jar("Client.hbm.xml", hbm("CLIENT", CODE), "Account.hbm.xml", hbm("ACCOUNT", ""));
        run("-deploy", "-jar", jar.toString(), "-apply");
        sql("insert into \"Z#CLIENT\" values (1, 'A')");
        // With -folder only, the drop script is written, but both tables remain.
        run("-delete", "-jar", jar.toString(), "-folder", dir.resolve("f").toString());
        assertTrue(Files.readString(dir.resolve("f/ddl_scripts/drop_tables.sql")).contains("DROP TABLE IF EXISTS \"Z#CLIENT\" CASCADE;"));
        assertEquals(List.of("Z#ACCOUNT", "Z#CLIENT"), relations("r,p"));

        Path backup = dir.resolve("b");
        // The package file limits the drop to CLIENT; its rows are first saved as CSV with a
        // header line.
        run("-delete", "-jar", jar.toString(), "-apply", "-backup", backup.toString(), "-pck", file("one.pck", "CLIENT").toString());
        assertEquals(List.of("Z#ACCOUNT"), relations("r,p"));
        assertEquals(List.of("id,c_code", "1,A"), Files.readAllLines(backup.resolve("Z#CLIENT.csv")));
    }

    @Test
    void mtInstallsAndUninstallsTheTablesOfTemporaryClasses() throws Exception {
        // CALC is marked with temp-type SESSION, so a plain deploy skips its table.
        Path jar = jar("Client.hbm.xml", hbm("CLIENT", ""),
            "Calc.hbm.xml", hbm("CALC", "<meta attribute=\"temp-type\">SESSION</meta>" + ref("CLIENT", "Client")));
        run("-deploy", "-jar", jar.toString(), "-apply");
        assertEquals(List.of("Z#CLIENT"), relations("r,p"));
        // -install with -folder writes the CALC table script without creating it; -apply creates
        // it and -uninstall drops it.
        run("-mt", "-jar", jar.toString(), "-install", "-folder", dir.resolve("f").toString());
        assertTrue(Files.readString(dir.resolve("f/ddl_scripts/02_tables.sql")).startsWith("CREATE TABLE \"Z#CALC\""));
        assertEquals(List.of("Z#CLIENT"), relations("r,p"));
        run("-mt", "-jar", jar.toString(), "-install", "-apply");
        assertEquals(List.of("Z#CALC", "Z#CLIENT"), relations("r,p"));
        run("-mt", "-jar", jar.toString(), "-uninstall", "-apply");
        assertEquals(List.of("Z#CLIENT"), relations("r,p"));
    }

    @Test
    void auditTablesGetThisAndNextMonthPartitions() throws Exception {
        // A range-partitioned table on c_time.
        sql("create table \"Z#AUD_LOG\" (id numeric, c_time timestamp) partition by range (c_time)");
        run("-create_audit_partitions", "-folder", dir.resolve("f").toString());
        // The script holds two lines, one for each expected partition, while the database stays
        // unchanged.
        assertEquals(2, Files.readAllLines(dir.resolve("f/ddl_scripts/audit_partitions.sql")).size());
        assertEquals(List.of("Z#AUD_LOG"), relations("r,p"));

        run("-create_audit_partitions", "-apply");
        // Partitions are named after the first day of the current and next month.
        LocalDate month = LocalDate.now().withDayOfMonth(1);
        List<String> partitions = List.of("Z#AUD_LOG", "Z#AUD_LOG#" + month, "Z#AUD_LOG#" + month.plusMonths(1));
        assertEquals(partitions, relations("r,p"));
        sql("insert into \"Z#AUD_LOG\" values (1, now())");
        // A row stamped now() lands in the current month's partition.
        assertEquals(List.of("\"Z#AUD_LOG#" + month + "\""), query("select tableoid::regclass from \"Z#AUD_LOG\""));
        // A repeated run adds no partitions beyond the two already present.
        run("-create_audit_partitions", "-apply");
        assertEquals(partitions, relations("r,p"));
    }
}
