/*
 * End-to-end tests of the -deploy command against a live schema. Most cases start from the example
 * folder, packed into a jar with optional text edits. They deploy with -apply to change the
 * database, or with -folder to only write scripts. Each case then checks the resulting tables,
 * views, indexes, constraints, columns and log summary through the DbTest helpers.
 */
package ru.fentetec.platform.dbi.deployer.runner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;

import ru.fentetec.platform.dbi.deployment.without.ide.utils.DbiConnectionUtils;
import ru.fentetec.platform.dbi.deployment.without.ide.view.c2o.ViewC2ODeployer;

class DeployTest extends DbTest {

    /** The README's example archive; each triple (file, text, replacement) edits it. */
    Path exampleJar(String... edits) throws Exception {
        // Files are read relative to the working directory. Each edit applies only to the file
        // with a matching relative name and replaces every occurrence. Edits run in the order
        // given, so a later edit sees the text an earlier one produced.
        List<String> entries = new ArrayList<>();
        Path example = Paths.get("example");
        try (Stream<Path> files = Files.walk(example)) {
            for (Path file : files.filter(Files::isRegularFile).toList()) {
                // Backslashes become forward slashes, so entry names match the edit names on any
                // platform.
                String name = example.relativize(file).toString().replace('\\', '/');
                String content = Files.readString(file, StandardCharsets.UTF_8);
                for (int i = 0; i < edits.length; i += 3) {
                    content = name.equals(edits[i]) ? content.replace(edits[i + 1], edits[i + 2]) : content;
                }
                entries.add(name);
                entries.add(content);
            }
        }
        return jar(entries.toArray(new String[0]));
    }

    @Test
    void deployAppliesTheExampleThenOnlyWhatChanged() throws Exception {
        String log = run("-deploy", "-jar", exampleJar().toString(), "-apply");
        assertEquals(List.of("Z#ACCOUNT", "Z#CLIENT", "Z#CLIENT#ARC", "Z#DEPOSIT_ACCOUNT", "Z#PAYMENT", "Z#PAYMENT#MSK",
            "Z#PAYMENT#SPB"), relations("r,p"));
        assertEquals(List.of("vw_account_list", "vw_c2o_client"), relations("v"));
        assertEquals(List.of("FK_Z#DEPOSIT_ACCOUNT_ID|f", "PK_Z#ACCOUNT|p", "PK_Z#DEPOSIT_ACCOUNT|p", "Z#FK_Z#ACCOUNT_REF#C_CLIENT|f",
            "chk_account_amount|c"), query("select conname, contype from pg_constraint where conrelid in "
            + "('\"Z#ACCOUNT\"'::regclass, '\"Z#DEPOSIT_ACCOUNT\"'::regclass) order by 1"));
        assertTrue(relations("i").contains("ix_account_num"));
        // The log must hold the result header and no error section; the message is passed so that
        // a failure shows the whole log.
        assertTrue(log.contains("DBI DEPLOY ARCHIVE РЕЗУЛЬТАТ") && !log.contains("ОШИБКИ"), log);
        assertTrue(log.contains("Ограничение                 : 3"), log);

        Path again = dir.resolve("again");
        // A second run over the unchanged archive only writes scripts. Finding no script named 02_
        // to 07_ shows that nothing in those groups differs any more.
        run("-deploy", "-jar", exampleJar().toString(), "-folder", again.toString());
        try (Stream<Path> scripts = Files.list(again.resolve("ddl_scripts"))) {
            assertTrue(scripts.map(p -> p.getFileName().toString()).noneMatch(n -> n.matches("0[2-7]_.*")));
        }

        // Two edits to the same file: the number column grows from 20 to 40, and a NOTE property
        // is inserted before each many-to-one element.
        Path changed = exampleJar("Account.hbm.xml", "<meta attribute=\"length\">20</meta>", "<meta attribute=\"length\">40</meta>",
            "Account.hbm.xml", "<many-to-one", prop("NOTE", "java.lang.String") + "<many-to-one");
        Path out = dir.resolve("out");
        run("-deploy", "-jar", changed.toString(), "-folder", out.toString());
        assertEquals(List.of("ALTER TABLE \"Z#ACCOUNT\" ALTER COLUMN C_NUM TYPE VARCHAR(40) USING C_NUM::VARCHAR(40);",
            "ALTER TABLE \"Z#ACCOUNT\" ADD COLUMN C_NOTE VARCHAR(4000);"), Files.readAllLines(out.resolve("ddl_scripts/02_tables.sql")));
        String columns = "select column_name, character_maximum_length from information_schema.columns where table_schema = '"
            + schema + "' and table_name = 'Z#ACCOUNT' and column_name in ('c_num', 'c_note') order by 1";
        // Writing scripts with -folder alone leaves the database untouched, so the old length 20
        // is still there until the -apply run below.
        assertEquals(List.of("c_num|20"), query(columns));
        run("-deploy", "-jar", changed.toString(), "-apply");
        assertEquals(List.of("c_note|4000", "c_num|40"), query(columns));
    }

    @Test
    void unknownReferenceAndIndexWithoutColumnsAreErrorsOfTheSummary() throws Exception {
        // A reference to the nonexistent class Ghost is added, and the only column of the index is
        // removed.
        Path jar = exampleJar("Account.hbm.xml", "<many-to-one", ref("GHOST", "Ghost") + "<many-to-one",
            "indexes/IX_ACCOUNT_NUM.idx.xml", "<column><sqlQual>C_NUM</sqlQual><position>1</position><descending>false</descending></column>", "");
        String log = run("-deploy", "-jar", jar.toString(), "-apply");
        assertTrue(log.contains("ОШИБКИ КЛАСС") && log.contains("Ghost ссылки Z#ACCOUNT.C_GHOST не найден"), log);
        assertTrue(log.contains("ОШИБКИ ИНДЕКС") && log.contains("Индекс IX_ACCOUNT_NUM таблицы Z#ACCOUNT не содержит колонок"), log);
        // The errors are reported in the summary, yet the rest of the archive is still deployed.
        assertTrue(relations("r,p").containsAll(List.of("Z#ACCOUNT", "Z#CLIENT", "Z#PAYMENT")));
        // The column list leaves out the amount and open-date columns, so exactly c_client and
        // c_num must remain; no C_GHOST column is created.
        assertEquals(List.of("c_client", "c_num"), query("select column_name from information_schema.columns where table_schema = '"
            + schema + "' and table_name = 'Z#ACCOUNT' and column_name like 'c_%' and column_name not like 'c_%amount'"
            + " and column_name <> 'c_open_date' order by 1"));
    }

    @Test
    void archivedAttributeGetsArchiveTableIndexAndTrigger() throws Exception {
        // Meta pairs give the NAME property length 50 and logging 10.
        String archived = prop("NAME", "java.lang.String", "length", "50", "logging", "10");
        run("-deploy", "-jar", jar("Client.hbm.xml", hbm("CLIENT", archived)).toString(), "-apply");
        // Besides the table's own key, an index on the archive table is expected.
        assertEquals(List.of("PK_Z#CLIENT", "Z#IX_Z#CLIENT#ARC_ID"), relations("i"));
        // The update runs with the search path reset to public and the table qualified by schema,
        // so the archive trigger must work without the test schema on the path. The archive row
        // records id 1, property NAME, base CLIENT and the new value b.
        sql("insert into \"Z#CLIENT\" values (1, 'a'); set search_path to public; update " + schema + ".\"Z#CLIENT\" set c_name = 'b'");
        assertEquals(List.of("1|NAME|CLIENT|b"), query("select id, qual, base_id, value from \"Z#CLIENT#ARC\""));

        // Changing the logging value from 10 to 00 must remove both the trigger and the archive
        // function from the schema.
        run("-deploy", "-jar", jar("Client.hbm.xml", hbm("CLIENT", archived.replace("10", "00"))).toString(), "-apply");
        assertEquals(List.of(), query("select tgname from pg_trigger where tgrelid = '\"Z#CLIENT\"'::regclass"));
        assertEquals(List.of(), query("select proname from pg_proc where proname = 'Z#CLIENT#ARC_FN' and pronamespace = '"
            + schema + "'::regnamespace"));
    }

    @Test
    void partitionedClassGetsItsForeignKey() throws Exception {
        // A reference to Client is appended to the Payment class; the deploy must report no errors
        // and create the named foreign key on Z#PAYMENT.
        String log = run("-deploy", "-jar", exampleJar("Payment.hbm.xml", "</class>", ref("CLIENT", "Client") + "</class>").toString(),
            "-apply");
        assertFalse(log.contains("ОШИБКИ"), log);
        assertEquals(List.of("Z#FK_Z#PAYMENT_REF#C_CLIENT"), query("select conname from pg_constraint where contype = 'f'"
            + " and conrelid = '\"Z#PAYMENT\"'::regclass"));
    }

    @Test
    void folderScriptsRunOnAnEmptySchemaWhateverTheOrderOfTheFiles() throws Exception {
        // Two views read the same table, and two nested-table definitions carry their own DDL.
        String view = "CREATE OR REPLACE VIEW VW_%s AS SELECT ID, C_CODE FROM \"Z#ALPHA\"";
        Path out = dir.resolve("out");
        run("-deploy", "-jar", jar("Alpha.hbm.xml", hbm("ALPHA", ref("CODE", "Zcode")),
            "Zcode.hbm.xml", hbm("ZCODE", "<meta attribute=\"clsprmkey\">true</meta>"),
            "views/ALPHA/VW_A.sql", String.format(view, "A"), "views/ALPHA/VW_B.sql", String.format(view, "B"),
            "nested/A.nstd.xml", "<nested-table><targetClassId>A</targetClassId><ddl>CREATE TABLE \"Z#A\" (ID INT)</ddl></nested-table>",
            "nested/B.nstd.xml", "<nested-table><targetClassId>B</targetClassId><ddl>CREATE TABLE \"Z#B\" (ID INT)</ddl></nested-table>")
            .toString(), "-folder", out.toString());
        // Scripts run in file-name order against the freshly created empty schema; the assertions
        // below show that this order alone builds every object.
        try (Stream<Path> scripts = Files.list(out.resolve("ddl_scripts")).sorted()) {
            for (Path script : scripts.toList()) {
                sql(Files.readString(script));
            }
        }
        // The reference column to ZCODE, marked with the clsprmkey meta, comes out as character
        // varying with length 128.
        assertEquals(List.of("character varying|128"), query("select data_type, character_maximum_length from information_schema.columns"
            + " where table_schema = '" + schema + "' and table_name = 'Z#ALPHA' and column_name = 'c_code'"));
        assertEquals(List.of("Z#A", "Z#ALPHA", "Z#B", "Z#ZCODE"), relations("r,p"));
        assertEquals(List.of("vw_a", "vw_b", "vw_c2o_zcode"), relations("v"));
    }

    @Test
    void referenceGetsC2OViewAndStrayC2OViewsGo() throws Exception {
        // A leftover view that matches the vw_c2o_ naming must be dropped by the deploy, leaving
        // only the view for the referenced class.
        sql("create view vw_c2o_x as select 1 as id");
        run("-deploy", "-jar", jar("Client.hbm.xml", hbm("CLIENT", ""), "Account.hbm.xml", hbm("ACCOUNT", ref("CLIENT", "Client")))
            .toString(), "-apply");
        assertEquals(List.of("vw_c2o_client"), relations("v"));
        sql("insert into \"Z#CLIENT\" values (7); insert into \"Z#ACCOUNT\" values (3, 7)");
        // With client 7 and account 3 pointing at it, the view returns one row joining the two.
        assertEquals(List.of("7|ACCOUNT|3|CLIENT|CLIENT|0"), query("select * from vw_c2o_client"));

        ViewC2ODeployer c2o = new ViewC2ODeployer();
        c2o.init(schema, false, null);
        DataSource source = DbiConnectionUtils.createPgDataSource(URL, USER, PWD, schema);
        List<Connection> opened = new ArrayList<>();
        // The proxy passes each call to the real data source and records every connection it hands
        // out. After the call, the first recorded connection must already be closed.
        c2o.getDropInvalidViewDdlScripts((DataSource) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {DataSource.class},
            (proxy, method, args) -> {
                Object result = method.invoke(source, args);
                if (result instanceof Connection) {
                    opened.add((Connection) result);
                }
                return result;
            }));
        assertTrue(opened.get(0).isClosed());
    }

    @Test
    void pckDeploysOnlyItsClassesAndCountsTheirIndexes() throws Exception {
        Path jar = jar("Client.hbm.xml", hbm("CLIENT", prop("NAME", "java.lang.String")),
            "Account.hbm.xml", hbm("ACCOUNT", prop("NUM", "java.lang.String")),
            "indexes/IX_NAME.idx.xml", index("CLIENT", "IX_NAME", "UNIQUE", "C_NAME"),
            "indexes/IX_NUM.idx.xml", index("ACCOUNT", "IX_NUM", "UNIQUE", "C_NUM"));
        // The package file lists only CLIENT, so only its table is created and only its index is
        // counted.
        String log = run("-deploy", "-jar", jar.toString(), "-apply", "-pck", file("classes.pck", "CLIENT\n").toString());
        assertEquals(List.of("Z#CLIENT"), relations("r,p"));
        assertTrue(log.contains("Индекс                      : 1"), log);
    }

    @Test
    void skipFlagKeepsAChangedUserIndex() throws Exception {
        Path jar = jar("Client.hbm.xml", hbm("CLIENT", prop("NAME", "java.lang.String") + prop("CODE", "java.lang.String")),
            "indexes/IX_NAME.idx.xml", index("CLIENT", "IX_NAME", "NONUNIQUE", "C_NAME"));
        run("-deploy", "-jar", jar.toString(), "-apply");
        // The index is replaced by one with the same name on another column.
        sql("drop index ix_name; create index ix_name on \"Z#CLIENT\" (c_code)");
        String definition = "select pg_get_indexdef('ix_name'::regclass)";

        // With the skip flag, the changed index is left as it is.
        run("-deploy", "-jar", jar.toString(), "-apply", "-skip-exists-indexes-constraints");
        assertTrue(query(definition).get(0).endsWith("(c_code)"));
        // A plain deploy rebuilds the index to the archive's definition: column c_name, not
        // unique.
        run("-deploy", "-jar", jar.toString(), "-apply");
        assertTrue(query(definition).get(0).endsWith("(c_name)"));
        assertFalse(query(definition).get(0).contains("UNIQUE"));
    }
}
