/*
 * Saves and replays the vw_crit_ and vw_rpt_ views of a schema around a deployment.
 * prepareDependences empties the ddl_scripts folder, reads each view's name and definition from
 * pg_views, has ViewOrderCalculator order the create and drop statements, and writes them to two
 * script files. deleteDependencies then runs the drop file and createDependencies the create file,
 * so prepareDependences has to run before either. Failures in reading, writing or running are
 * logged and do not stop the caller.
 */
package ru.fentetec.platform.dbi.deployment.without.ide.view.targetsql;

import com.google.common.base.Strings;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.apache.ddlutils.DeploymentLogger;
import org.apache.ddlutils.alteration.AddViewDdlChange;
import org.apache.ddlutils.alteration.RemoveViewDdlChange;
import org.apache.ddlutils.alteration.TableChangeImplBase;
import org.apache.ddlutils.logging.LogManager;
import org.postgresql.ds.PGSimpleDataSource;

import ru.fentetec.platform.dbi.deployment.without.ide.Messages;
import ru.fentetec.platform.dbi.deployment.without.ide.postgresql.ScriptsDeployer;

public class DependencyRecreator {
  private static final String GET_VIEWS = "select viewname, definition from pg_catalog.pg_views"
                                          + " where (viewname like 'vw_crit_%' or viewname like 'vw_rpt_%')"
                                          + " and schemaname like ?";

  private static final String CREATE_VIEW = "create_views_target_sql.sql";
  private static final String DROP_VIEW = "drop_views_target_sql.sql";

  /**
   * Every error in this class goes to this logger rather than being thrown.
   */
  private final DeploymentLogger deploymentLogger = LogManager.getDeploymentLogger(DependencyRecreator.class);
  private final String currentSchema;
  private final String schema;
  private final DataSource destDataSource;
  private final String mainPath;
  private final String viewPath;

  /**
   * Scripts go to <folder>/ddl_scripts/views. The current schema is read from a
   * PGSimpleDataSource and is the given schema otherwise.
   */
  public DependencyRecreator(DataSource destDataSource, String folderName, String schema) {
    this.destDataSource = destDataSource;
    mainPath = folderName + File.separator + "ddl_scripts" + File.separator;
    viewPath = mainPath + "views";
    this.schema = schema;
    if (destDataSource instanceof PGSimpleDataSource) {
      // The current schema is written into each script's SET SEARCH_PATH line.
      currentSchema = ((PGSimpleDataSource) destDataSource).getCurrentSchema();
    } else {
      currentSchema = schema;
    }
  }

  public void prepareDependences() {
    // Clearing first keeps script files from an earlier run from being replayed.
    ScriptsDeployer.clearDirectory(mainPath);
    prepareViews();
  }

  private void prepareViews() {
    List<TableChangeImplBase> views = getViewsFromDB(destDataSource);
    ViewOrderCalculator calculator = new ViewOrderCalculator(views);
    List<String> createViews = calculator.getSortedAddViewDDL();
    List<String> deleteViews = calculator.getSortedRemoveViewDDL();
    // Folders are made only when there is something to write; saveFile skips empty lists, so it
    // never writes into a missing folder.
    if (!createViews.isEmpty() || !deleteViews.isEmpty()) {
      deploymentLogger.info(Messages.getString("InfoSaveToFile") + mainPath);
      ScriptsDeployer.createDirectories(viewPath, mainPath);
    }
    saveFile(viewPath + File.separator + CREATE_VIEW, createViews);
    saveFile(viewPath + File.separator + DROP_VIEW, deleteViews);
  }

  public void deleteDependencies() {
    executeInDB(viewPath + File.separator + DROP_VIEW);
  }

  public void createDependencies() {
    executeInDB(viewPath + File.separator + CREATE_VIEW);
  }

  private List<TableChangeImplBase> getViewsFromDB(DataSource destDataSource) {
    List<TableChangeImplBase> views = new ArrayList<>();
    try (Connection pgConnection = destDataSource.getConnection();
         PreparedStatement st = pgConnection.prepareStatement(GET_VIEWS)) {
      st.setString(1, schema);
      try (ResultSet rs = st.executeQuery()) {
        while (rs.next()) {
          // Names are upper-cased; each view gives both an add change and a remove change to the
          // calculator.
          String viewname = rs.getString(1).toUpperCase();
          String definition = rs.getString(2);

          views.add(new AddViewDdlChange(viewname, definition));
          views.add(new RemoveViewDdlChange(viewname));
        }
      }
    } catch (SQLException e) {
      // On an SQL error the views read so far are still returned.
      deploymentLogger.error(Messages.getString("ErrorGetView") + e.getLocalizedMessage());
    }
    return views;
  }

  private void saveFile(String fileName, List<String> content) {
    if (content.isEmpty()) {
      deploymentLogger.info(fileName + " is empty.");
      return;
    }

    // Layout: SET SEARCH_PATH first, each script followed by a blank line, then commit.
    try (PrintWriter writer = new PrintWriter(fileName, "UTF-8")) {
      writer.println("SET SEARCH_PATH TO " + currentSchema + ";");
      writer.println();
      for (String script : content) {
        writer.println(script);
        writer.println();
      }
      writer.println("commit;");
      deploymentLogger.info(fileName);
    } catch (IOException e) {
      deploymentLogger.error(Messages.getString("ErrorSavingFile") + e.getLocalizedMessage());
    }
  }

  private void executeInDB(String fileName) {
    File f = new File(fileName);
    // No file means prepare found nothing to save, so there is nothing to run.
    if (!f.exists()) {
      return;
    }
    String sql = null;
    try {
      // If reading fails, sql stays null and the empty check below returns.
      sql = Files.readString(Paths.get(fileName));
    } catch (IOException e) {
      deploymentLogger.error(Messages.getString("ErrorReadingFile") + e.getLocalizedMessage());
    }

    if (Strings.isNullOrEmpty(sql)) {
      return;
    }

    try (Connection connection = destDataSource.getConnection();
         Statement st = connection.createStatement()) {
      // The whole file goes to the server as one statement string.
      st.executeUpdate(sql);
    } catch (SQLException e) {
      deploymentLogger.error(Messages.getString("ErrorExecutinFile") + e.getLocalizedMessage());
    }
  }
}
