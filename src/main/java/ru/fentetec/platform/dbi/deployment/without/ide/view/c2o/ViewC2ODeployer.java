/*
 * Collects C2O view data grouped by target class id and turns it into create or drop DDL. init
 * must run first: it empties the map, records the schema owner and decides whether stale views get
 * dropped. On a drop pass for an archive deployer without a package, views already in the schema
 * with the C2O prefix but no entry in the map are also queried and dropped.
 */
package ru.fentetec.platform.dbi.deployment.without.ide.view.c2o;

import com.google.common.collect.Maps;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

import javax.sql.DataSource;

import org.apache.ddlutils.model.Database;

import ru.fentetec.platform.dbi.deployment.without.ide.DbiRuntimeException;
import ru.fentetec.platform.dbi.deployment.without.ide.IDeployer;
import ru.fentetec.platform.dbi.deployment.without.ide.postgresql.DbiCleanerArchive;
import ru.fentetec.platform.dbi.deployment.without.ide.postgresql.DbiDeployerArchive;

public class ViewC2ODeployer {
  private static final String VIEW_NAME = "viewname";
  private static final String VIEW_PREFIX = "vw_c2o_";
  private static final String GET_VIEW_NAMES_FROM_PG = "select viewname from pg_catalog.pg_views where viewname like '" + VIEW_PREFIX + "%' and schemaname like ?;";

  /**
   * Sorted by key, so the scripts come out in target class id order.
   */
  protected final SortedMap<String, List<ViewC2OData>> dataViewC2O = Maps.newTreeMap();

  private String owner;
  private boolean dropInvalidViews;

  public Map<String, List<ViewC2OData>> getDataViewC2O() {
    return dataViewC2O;
  }

  public void init(String owner, boolean isPck, IDeployer deployer) {
    dataViewC2O.clear();
    this.owner = owner;
    // Stale-view dropping applies only when not deploying a package and the deployer is one of the
    // two archive types.
    dropInvalidViews = !isPck && (deployer instanceof DbiDeployerArchive || deployer instanceof DbiCleanerArchive);
  }

  public List<String> getViewDdlScripts(boolean isCreate, Database dbModel, DataSource destDataSource) {
    List<String> result = new ArrayList<>();
    dataViewC2O.forEach((k, v) -> {
      String ddlViewC2O = isCreate ? ViewC2OUtils.generateDDLViewC2O(k, v, dbModel)
          : ViewC2OUtils.generateDropViewC2O(k);
      if (!ddlViewC2O.isEmpty()) {
        result.add(ddlViewC2O);
      }
    });
    // The extra drops are added only on the drop pass, after the drops for known keys.
    if (dropInvalidViews && !isCreate) {
      result.addAll(getDropInvalidViewDdlScripts(destDataSource));
    }

    return result;
  }

  public List<String> getDropInvalidViewDdlScripts(DataSource destDataSource) {
    List<String> result = new ArrayList<>();
    try (Connection connection = destDataSource.getConnection();
         PreparedStatement preparedStatement = connection.prepareStatement(GET_VIEW_NAMES_FROM_PG)) {
      // The owner is bound as a LIKE pattern for the schema name.
      preparedStatement.setString(1, owner);
      try (ResultSet resultSet = preparedStatement.executeQuery()) {
        while (resultSet.next()) {
          String viewName = resultSet.getString(VIEW_NAME);
          // Strips "vw_c2o_" to get the key, e.g. "vw_c2o_acc" gives "acc".
          String tableName = viewName.substring(VIEW_PREFIX.length());
          // Both the name as stored and its upper-case form are checked, so "acc" matches a key
          // "ACC".
          if (!dataViewC2O.containsKey(tableName) && !dataViewC2O.containsKey(tableName.toUpperCase())) {
            result.add(ViewC2OUtils.generateDropViewC2O(tableName));
          }
        }
      }
    } catch (SQLException e) {
      // SQL failures are rethrown unchecked, stopping the script build.
      throw new DbiRuntimeException(e);
    }
    return result;
  }
}
