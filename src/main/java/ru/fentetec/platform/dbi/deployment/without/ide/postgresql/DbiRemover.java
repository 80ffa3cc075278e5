/*
 * Drops the table of each class the archive lists, along with its archive table and archive
 * function. When the pck names classes, only those classes are dropped. The statements go through
 * a ScriptsDeployer, which either executes them or appends them to drop_tables.sql. In apply mode
 * with a backup folder set, the rows of a table that exists in the schema's model are copied
 * first, and a failed copy skips the drop for that class.
 */
package ru.fentetec.platform.dbi.deployment.without.ide.postgresql;

import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.ddlutils.DBITbpException;
import org.apache.ddlutils.model.Database;
import org.apache.ddlutils.platform.postgresql.PostgreSqlPlatform;
import org.apache.ddlutils.util.Constants;
import org.postgresql.copy.CopyManager;
import org.postgresql.core.BaseConnection;

import ru.fentetec.platform.dbi.deployment.without.ide.jaxb.HibernateClass;
import ru.fentetec.platform.dbi.deployment.without.ide.postgresql.triggers.archive.ArchiveTrigger;

/**
 * The delete job: drops the tables of the archive's classes (or the pck's) with their archive
 * tables and functions; with -backup the rows are first copied to &lt;backup&gt;/&lt;table&gt;.csv.
 */
public class DbiRemover extends AbstractBaseDbiDeployer {

  /**
   * When null, no rows are copied before the drops.
   */
  private String backupFolder;

  public void setBackupFolder(String backupFolder) {
    this.backupFolder = backupFolder;
  }

  @Override
  protected void deploy(Connection connection) throws Exception {
    Set<String> pckClasses = readPckClassIds();
    Database currentModel = platform.readModelFromDatabase(connection, schema);
    ScriptsDeployer scripts = createScriptsDeployer(connection);
    List<HibernateClass> classes = readClasses();
    // Subclasses go first.
    Collections.reverse(classes);
    for (HibernateClass hibernateClass : classes) {
      String classId = hibernateClass.getClassId();
      // An empty pck set means every class with a table is dropped; a non-empty one keeps only the
      // class ids it contains.
      if (hibernateClass.getTable() == null || (!pckClasses.isEmpty() && !pckClasses.contains(classId))) {
        continue;
      }
      String tableName = DbiDeployerArchive.getTableName(hibernateClass);
      // The copy is attempted only in apply mode, with a folder, and when the table is in the
      // model read at the start; the && order means backup runs only after the first three checks
      // pass.
      if (scripts.isApply() && backupFolder != null && currentModel.findTable(tableName) != null
        && !backup(connection, tableName)) {
        continue;
      }
      // Counted before the drop runs, so a class whose DROP fails is still counted.
      countHbm++;
      // IF EXISTS keeps absent objects from becoming errors, and CASCADE also drops the objects
      // that depend on the tables; a failure is recorded against tableName as a DBITbpException.
      scripts.deploy("drop_tables", "DROP TABLE IF EXISTS " + PostgreSqlPlatform.quote(tableName) + " CASCADE;"
        + Constants.LINE_SEPARATOR + "DROP TABLE IF EXISTS " + ArchiveTrigger.getArchiveTableName(classId) + " CASCADE;"
        + Constants.LINE_SEPARATOR + "DROP FUNCTION IF EXISTS " + ArchiveTrigger.getFunctionName(classId) + "();",
        tableName, DBITbpException::new);
    }
  }

  /**
   * Copies the table's rows with a header; a failure is an error and the table is kept.
   */
  private boolean backup(Connection connection, String tableName) {
    // For a folder F and a table T this gives F/T.csv, which is overwritten if it exists.
    Path file = Paths.get(backupFolder, tableName + ".csv");
    try {
      Files.createDirectories(file.getParent());
      try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
        // unwrap needs a PostgreSQL driver connection; if it fails, the catch below records the
        // error like any other.
        new CopyManager(connection.unwrap(BaseConnection.class))
          .copyOut("COPY (SELECT * FROM " + PostgreSqlPlatform.quote(tableName) + ") TO STDOUT WITH CSV HEADER", writer);
      }
      deploymentLogger.info("Резервная копия " + tableName + ": " + file);
      return true;
    } catch (Exception e) {
      // Any exception, including IO and unwrap failures, is turned into an error, and false makes
      // the caller keep the table.
      errors.add(new DBITbpException(tableName + ": " + e.getMessage(), tableName));
      return false;
    }
  }
}
