/*
 * Runs the pending rows of "Z#DBI_DELAYED_ACTIONS" whose action_group is one of the groups chosen
 * in the constructor and whose execute_success is not 1, so null and 0 are both retried, in id
 * order. All rows are read into three parallel lists first, so the result set is closed before any
 * DDL or update runs on the connection. Each DDL then goes to the scripts deployer under
 * postponed_actions. Only in apply mode is the row's execute_success written back, so in script
 * mode the same rows are picked up again on the next run.
 */
package ru.fentetec.platform.dbi.deployment.without.ide.postgresql.postponed.action;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.apache.ddlutils.DBIIndexesException;
import org.apache.ddlutils.DBITbpException;
import org.apache.ddlutils.model.DelayedAction;
import org.apache.ddlutils.model.DelayedActionsType;

import ru.fentetec.platform.dbi.deployment.without.ide.postgresql.AbstractBaseDbiDeployer;
import ru.fentetec.platform.dbi.deployment.without.ide.postgresql.ScriptsDeployer;

/**
 * Runs the delayed actions of the chosen groups that are not done yet, in id order.
 */
public class PostponedActionRunner extends AbstractBaseDbiDeployer {

  private static final String SELECT = "select id, action_group, action_type, class_id, column_qual, index_name, ddl"
    + " from \"Z#DBI_DELAYED_ACTIONS\" where action_group = any (?) and execute_success is distinct from 1 order by id";
  private static final String UPDATE = "update \"Z#DBI_DELAYED_ACTIONS\" set execute_success = ? where id = ?";

  /**
   * With neither flag set this stays empty, "= any" over an empty array matches nothing, and no
   * action runs.
   */
  private final List<String> groups = new ArrayList<>();

  public PostponedActionRunner(boolean createRestrictions, boolean fillSystemColumns) {
    if (createRestrictions) {
      groups.add(DelayedActionsType.CREATE_RESTRICTIONS);
    }
    if (fillSystemColumns) {
      groups.add(DelayedActionsType.FILL_SYSTEM_COLUMNS);
    }
  }

  @Override
  protected void deploy(Connection connection) throws Exception {
    ScriptsDeployer scripts = createScriptsDeployer(connection);
    try (PreparedStatement select = connection.prepareStatement(SELECT);
         PreparedStatement update = connection.prepareStatement(UPDATE)) {
      // The groups are bound as a varchar array for the "= any (?)" test in SELECT.
      select.setArray(1, connection.createArrayOf("varchar", groups.toArray()));
      // ids, ddls and actions are kept at the same index i for each row.
      List<Long> ids = new ArrayList<>();
      List<String> ddls = new ArrayList<>();
      List<DelayedAction> actions = new ArrayList<>();
      try (ResultSet rs = select.executeQuery()) {
        while (rs.next()) {
          DelayedAction action = new DelayedAction();
          action.setType(rs.getString(2), rs.getString(3));
          action.setClassId(rs.getString(4));
          action.setClassColumnQual(rs.getString(5));
          action.setIndexName(rs.getString(6));
          ids.add(rs.getLong(1));
          ddls.add(rs.getString(7));
          actions.add(action);
        }
      }
      for (int i = 0; i < actions.size(); i++) {
        DelayedAction action = actions.get(i);
        // For example, class ACCOUNT with index IDX1 gives "ACCOUNT.IDX1"; with no index name, the
        // column qualifier takes its place.
        String objectName = action.getClassId() + "." + (action.getIndexName() != null ? action.getIndexName()
          : action.getClassColumnQual());
        deploymentLogger.info("Отложенное действие " + action.getType().getActionGroup() + " "
          + action.getType().getActionType() + ": " + objectName);
        // Index actions fail as DBIIndexesException and the others as DBITbpException; a null or
        // empty ddl returns true without running and so is marked done.
        boolean done = scripts.deploy("postponed_actions", ddls.get(i), objectName,
          action.getIndexName() != null ? DBIIndexesException::new : DBITbpException::new);
        if (scripts.isApply()) {
          // Each row is updated right after its own action, so the results of earlier actions are
          // written even if a later one fails.
          action.setExecuteSuccess(done ? 1 : 0);
          update.setInt(1, action.getExecuteSuccess());
          update.setLong(2, ids.get(i));
          update.executeUpdate();
        }
      }
    }
  }
}
