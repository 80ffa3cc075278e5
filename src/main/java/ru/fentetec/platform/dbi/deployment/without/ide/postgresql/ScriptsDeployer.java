package ru.fentetec.platform.dbi.deployment.without.ide.postgresql;

import com.google.common.base.Strings;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Comparator;
import java.util.List;
import java.util.function.BiFunction;
import java.util.stream.Stream;

import org.apache.ddlutils.DBIElementException;
import org.apache.ddlutils.DeploymentLogger;
import org.apache.ddlutils.logging.LogManager;
import org.apache.ddlutils.util.Constants;

import ru.fentetec.platform.dbi.deployment.without.ide.DbiRuntimeException;

/**
 * Runs the scripts of a job in the database (apply) or writes them to
 * &lt;folder&gt;/ddl_scripts/&lt;name&gt;.sql.
 */
public class ScriptsDeployer {

  private final DeploymentLogger deploymentLogger = LogManager.getDeploymentLogger(ScriptsDeployer.class);

  private final Connection connection;
  private final String scriptsPath;
  private final List<DBIElementException> errors;

  /**
   * With a connection the scripts are executed; without one they are written under the folder,
   * whose ddl_scripts is emptied first.
   */
  public ScriptsDeployer(Connection connection, String folder, List<DBIElementException> errors) {
    this.connection = connection;
    this.errors = errors;
    if (connection == null) {
      if (Strings.isNullOrEmpty(folder)) {
        throw new DbiRuntimeException("Не определен параметр [-folder] обязательный в режиме формирования DDL");
      }
      scriptsPath = folder + File.separator + "ddl_scripts" + File.separator;
      clearDirectory(scriptsPath);
      createDirectories(scriptsPath);
    } else {
      scriptsPath = null;
    }
  }

  /**
   * Executes the statements or appends them to the named script, ended by ';'. A failure becomes an
   * error of the object's kind and false is returned.
   */
  public boolean deploy(String scriptName, String sql, String objectName,
      BiFunction<String, String, DBIElementException> errorKind) {
    if (Strings.isNullOrEmpty(sql)) {
      return true;
    }
    if (connection != null) {
      try (Statement statement = connection.createStatement()) {
        statement.execute(sql);
        deploymentLogger.info(sql.trim());
        return true;
      } catch (SQLException e) {
        errors.add(errorKind.apply(objectName + ": " + e.getMessage(), objectName));
        return false;
      }
    }
    Path script = Paths.get(scriptsPath, scriptName + ".sql");
    String text = sql.stripTrailing();
    try {
      Files.writeString(script, (text.endsWith(";") ? text : text + ";") + Constants.LINE_SEPARATOR,
        StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
      return true;
    } catch (IOException e) {
      errors.add(errorKind.apply(objectName + ": " + e.getMessage(), objectName));
      return false;
    }
  }

  public boolean isApply() {
    return connection != null;
  }

  /**
   * Deletes what the directory holds; a missing directory is left as it is.
   */
  public static void clearDirectory(String path) {
    Path directory = Paths.get(path);
    if (!Files.isDirectory(directory)) {
      return;
    }
    try (Stream<Path> files = Files.walk(directory)) {
      files.sorted(Comparator.reverseOrder()).filter(p -> !p.equals(directory)).forEach(p -> p.toFile().delete());
    } catch (IOException e) {
      throw new DbiRuntimeException(e);
    }
  }

  public static void createDirectories(String... paths) {
    try {
      for (String path : paths) {
        Files.createDirectories(Paths.get(path));
      }
    } catch (IOException e) {
      throw new DbiRuntimeException(e);
    }
  }
}
