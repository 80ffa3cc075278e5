/*
 * Base class for database integration tests that drive the command-line runner. Before each test
 * it recreates a schema named after the test method. Helpers build mapping, property, reference
 * and index XML snippets and pack them into jar files in a per-test temp folder. Other helpers run
 * a command through the runner and read back its log, capture standard output, and query the
 * schema over plain JDBC. Every connection sets its search path to the test schema, so unqualified
 * SQL in tests resolves there.
 */
package ru.fentetec.platform.dbi.deployer.runner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.TestInfo;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs commands as a user does, each test in its own schema of the test database.
 */
abstract class DbTest {

    /**
     * Each connection value can be overridden by an environment variable; otherwise the local
     * defaults apply.
     */
    static final String URL = System.getenv().getOrDefault("DBI_TEST_URL", "jdbc:postgresql://localhost:5432/dbi_test");
    static final String USER = System.getenv().getOrDefault("DBI_TEST_USER", "dbi");
    static final String PWD = System.getenv().getOrDefault("DBI_TEST_PWD", "dbi");

    /**
     * JUnit supplies a fresh directory per test, so generated jars, logs and script folders never
     * collide between tests.
     */
    @TempDir
    Path dir;
    String schema;
    /**
     * Shared by jar() and run(), so archives and logs in one test get distinct numbered names such
     * as archive0.jar and run1.log.
     */
    private int files;

    @BeforeEach
    void createSchema(TestInfo info) throws SQLException {
        // For example, a method named initWorks gives schema t_initworks. Dropping with cascade
        // first clears anything left behind by an earlier run of the same test.
        schema = "t_" + info.getTestMethod().get().getName().toLowerCase();
        sql("drop schema if exists " + schema + " cascade; create schema " + schema);
    }

    /** A mapping of class Z#&lt;ID&gt; with an ID and the given elements. */
    static String hbm(String classId, String elements) {
        return "<hibernate-mapping><class name=\"ru.fentetec.platform.business.orm." + classId + "\" table=\"&quot;Z#"
            + classId + "&quot;\"><meta attribute=\"class-id\">" + classId + "</meta>"
            + "<id name=\"id\" column=\"ID\" type=\"java.lang.Long\"/>" + elements + "</class></hibernate-mapping>";
    }

    /** A property of column C_&lt;QUAL&gt; with meta pairs. */
    static String prop(String qual, String type, String... meta) {
        StringBuilder xml = new StringBuilder("<property name=\"" + qual.toLowerCase() + "\" column=\"C_" + qual
            + "\" type=\"" + type + "\"><meta attribute=\"qual\">" + qual + "</meta>");
        // Meta values come in name/value pairs, so an odd-length array throws when the last name
        // has no value.
        for (int i = 0; i < meta.length; i += 2) {
            xml.append("<meta attribute=\"").append(meta[i]).append("\">").append(meta[i + 1]).append("</meta>");
        }
        return xml.append("</property>").toString();
    }

    static String ref(String qual, String classId) {
        return "<many-to-one name=\"" + qual.toLowerCase() + "\" column=\"C_" + qual
            + "\" class=\"ru.fentetec.platform.business.orm." + classId + "\"/>";
    }

    static String index(String classId, String name, String uniqueness, String... columns) {
        StringBuilder xml = new StringBuilder("<index><classId>" + classId + "</classId><name>" + name + "</name><uniqueness>"
            + uniqueness + "</uniqueness><columns>");
        for (int i = 0; i < columns.length; i++) {
            // Column positions are one-based, in argument order.
            xml.append("<column><sqlQual>").append(columns[i]).append("</sqlQual><position>").append(i + 1)
                .append("</position></column>");
        }
        return xml.append("</columns></index>").toString();
    }

    /** A jar of entries given as name, content, name, content... */
    Path jar(String... entries) throws IOException {
        return jar(dir.resolve("archive" + files++ + ".jar"), entries);
    }

    static Path jar(Path jar, String... entries) throws IOException {
        // Entries alternate between name and content; each content is stored as UTF-8.
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(jar))) {
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry(entries[i]));
                zip.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return jar;
    }

    Path file(String name, String content) throws IOException {
        return Files.writeString(dir.resolve(name), content);
    }

    /** Runs a command against this test's schema and returns what it wrote to its log file. */
    String run(String command, String... args) throws IOException {
        Path log = dir.resolve("run" + files++ + ".log");
        // The command comes first, then the connection, schema and log options, and the caller's
        // own arguments last.
        DeployRunner.main(Stream.concat(Stream.of(command, "-url", URL, "-user", USER, "-pwd", PWD, "-schema", schema,
            "-log", log.toString()), Arrays.stream(args)).toArray(String[]::new));
        // A command that writes no log yields an empty string rather than an exception.
        return Files.exists(log) ? new String(Files.readAllBytes(log), StandardCharsets.UTF_8) : "";
    }

    static String stdout(Runnable action) {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Auto-flush is on, so everything printed is already in the buffer when it is read.
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            // Standard output is restored even if the action throws, so later output is not
            // swallowed.
            System.setOut(out);
        }
        return buffer.toString(StandardCharsets.UTF_8);
    }

    void sql(String sql) throws SQLException {
        try (Connection connection = connect(); Statement statement = connection.createStatement()) {
            statement.execute(sql);
        }
    }

    /** Rows of a query in this test's schema, columns joined by '|'. */
    List<String> query(String sql) throws SQLException {
        List<String> rows = new ArrayList<>();
        try (Connection connection = connect(); Statement statement = connection.createStatement();
             ResultSet rs = statement.executeQuery(sql)) {
            while (rs.next()) {
                List<String> row = new ArrayList<>();
                // JDBC columns are one-based. A SQL null comes back as a null string, which
                // String.join writes as the text null.
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    row.add(rs.getString(i));
                }
                rows.add(String.join("|", row));
            }
        }
        return rows;
    }

    /** The tables, views or indexes (relkind r/p, v, i) of this test's schema, sorted. */
    List<String> relations(String kinds) throws SQLException {
        // The kinds are placed in an array literal, so "r,p" becomes '{r,p}' and matches ordinary
        // and partitioned tables.
        return query("select c.relname from pg_class c join pg_namespace n on n.oid = c.relnamespace where n.nspname = '"
            + schema + "' and c.relkind = any ('{" + kinds + "}') order by 1");
    }

    private Connection connect() throws SQLException {
        Connection connection = DriverManager.getConnection(URL, USER, PWD);
        try (Statement statement = connection.createStatement()) {
            // Falls back to public while no test schema has been set.
            statement.execute("set search_path to " + (schema == null ? "public" : schema));
        }
        return connection;
    }
}
