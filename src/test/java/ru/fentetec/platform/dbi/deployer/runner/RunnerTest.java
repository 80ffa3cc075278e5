/*
 * Checks the deployer's command-line help output, the binary record layout of the deployment log
 * file, and how a deployment jar is read into mappings, indexes and view DDL. DbTest helpers
 * capture standard output and build the jar, and the log file and jar are written into a per-test
 * temporary directory.
 */
package ru.fentetec.platform.dbi.deployer.runner;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.ddlutils.DeploymentLogger;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.fentetec.platform.dbi.deployment.without.ide.jaxb.HibernateClass;
import ru.fentetec.platform.dbi.deployment.without.ide.utils.file.JarFileWorker;

class RunnerTest {

    /**
     * JUnit injects a new temporary directory for each test and deletes it afterwards.
     */
    @TempDir
    Path dir;

    @Test
    void helpListsEveryCommandAndTheOptionsOfTheNamedOnes() {
        // "-?" is expected to print every command, each indented by four spaces.
        String help = DbTest.stdout(() -> DeployRunner.main(new String[] {"-?"}));
        for (String command : List.of("-deploy", "-clean", "-delete", "-mt", "-init", "-postponed_actions_run",
            "-create_audit_partitions", "-help")) {
            assertTrue(help.contains("    " + command), command);
        }
        // When command names follow "-help", their options are printed, and the test expects
        // "-backup" not to appear.
        String named = DbTest.stdout(() -> DeployRunner.main(new String[] {"-help", "-deploy", "-mt"}));
        assertTrue(named.contains("-deploy:") && named.contains("-skip-exists-indexes-constraints"));
        assertTrue(named.contains("-mt:") && named.contains("-uninstall") && !named.contains("-backup"));
    }

    @Test
    void logFileHoldsTheSizeHeaderAndTypedRecords() throws Exception {
        Path log = dir.resolve("run.log");
        DeploymentLogger logger = new DeploymentLogger();
        logger.configure(log.toString());
        logger.info("первая");
        logger.error("вторая");

        // ByteBuffer reads big-endian: first an 8-byte header of 10 MiB, then records made of a
        // tag byte 9, a 4-byte length and a UTF-8 payload "LEVEL message". "INFO первая" takes 5 +
        // 6×2 = 17 bytes, so the length counts bytes, not characters.
        ByteBuffer file = ByteBuffer.wrap(Files.readAllBytes(log));
        assertEquals(10 * 1024 * 1024, file.getLong());
        for (String text : List.of("INFO первая", "ERROR вторая")) {
            assertEquals(9, file.get());
            byte[] payload = new byte[file.getInt()];
            file.get(payload);
            assertArrayEquals(text.getBytes(StandardCharsets.UTF_8), payload);
        }
        // No bytes may follow the last record.
        assertEquals(0, file.remaining());
    }

    @Test
    void jarFileWorkerReadsMappingsIndexesAndViews() throws Exception {
        // The DOCTYPE points at a host that cannot resolve, so the test passes only if parsing
        // works without fetching the DTD.
        Path jar = DbTest.jar(dir.resolve("a.jar"),
            "Account.hbm.xml", "<!DOCTYPE hibernate-mapping PUBLIC \"-//x\" \"http://unreachable.invalid/x.dtd\">"
                + DbTest.hbm("ACCOUNT", DbTest.prop("NUM", "java.lang.String", "length", "20")),
            "indexes/IX_NUM.idx.xml", DbTest.index("ACCOUNT", "IX_NUM", "UNIQUE", "C_NUM"),
            "views/ACCOUNT/VW_ACC.sql", "CREATE VIEW VW_ACC AS SELECT 1");
        JarFileWorker worker = new JarFileWorker(jar.toString(), true);

        HibernateClass account = worker.getMappings().get(0);
        // The table name gains the Z# prefix and quotes. An ID column is expected before the
        // mapped property, and NUM becomes C_NUM.
        assertEquals("\"Z#ACCOUNT\"", account.getTable());
        assertEquals("ACCOUNT", account.getClassId());
        assertEquals(List.of("ID", "C_NUM"), account.getColumns().stream().map(c -> c.getColumn()).toList());
        // Indexes are keyed by class id, and their column is qualified as C_NUM.
        assertEquals("IX_NUM", worker.getAllIndexes().get("ACCOUNT").iterator().next().getName());
        assertEquals("C_NUM", worker.getAllIndexes().get("ACCOUNT").iterator().next().getColumns().iterator().next().getSqlQual());
        // View DDL is keyed by the folder name under views/.
        assertEquals("CREATE VIEW VW_ACC AS SELECT 1", worker.getAllViewDdl().get("ACCOUNT").first().getDdl());
        // With false as the second argument, no indexes are loaded.
        assertTrue(new JarFileWorker(jar.toString(), false).getAllIndexes().isEmpty());
    }
}
