/*
 * Decides, per class id, whether the class needs archiving, then creates archive tables and drops
 * and recreates archive triggers on non-Oracle connections. The caller first feeds every column
 * through saveArchiveInfo, which fills the shared sorted map. It then calls
 * createOrDeleteArchiveTable, which runs table DDL, then trigger drops, then trigger creation
 * through the inherited executeScript. The map persists across calls until clear() is called. Its
 * sorting yields scripts in key order.
 */
package ru.fentetec.platform.dbi.deployment.without.ide.postgresql.archive;

import com.google.common.collect.Maps;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

import org.apache.ddlutils.DBIElementException;
import org.apache.ddlutils.DBITbpException;
import org.apache.ddlutils.DeploymentLogger;
import org.apache.ddlutils.Platform;
import org.apache.ddlutils.logging.LogManager;
import org.apache.ddlutils.model.Table;
import org.apache.ddlutils.pck.PckObject;

import ru.fentetec.platform.dbi.deployment.without.ide.jaxb.ColumnElement;
import ru.fentetec.platform.dbi.deployment.without.ide.jaxb.HibernateClass;
import ru.fentetec.platform.dbi.deployment.without.ide.postgresql.triggers.AbstractTriggerDeployer;
import ru.fentetec.platform.dbi.deployment.without.ide.postgresql.triggers.archive.ArchiveTrigger;
import ru.fentetec.platform.dbi.deployment.without.ide.utils.ConnectType;

public final class ArchiveTableDeployer extends AbstractTriggerDeployer {

  private final DeploymentLogger deploymentLogger = LogManager.getDeploymentLogger(
      ArchiveTableDeployer.class);

  /**
   * Maps a class id, which is also used as the table name, to whether any of its columns is
   * archived.
   */
  private final SortedMap<String, Boolean> dataArchiveColumn = Maps.newTreeMap();

  public ArchiveTableDeployer(Map<String, HibernateClass> classes,
      Map<String, PckObject> infoFromPck) {
    super(classes, infoFromPck);
  }

  /**
   * The flags are ORed across columns: for example, columns with flags false, true, false leave
   * the class at true. The package filter is checked only when the class id has no entry yet. A
   * filtered class gets no entry, so it is checked again on its next column.
   */
  public void saveArchiveInfo(ColumnElement hibernateColumn, HibernateClass hibernateClass) {

    if (dataArchiveColumn.containsKey(hibernateClass.getClassId())) {

      boolean isAlreadyFoundArchiveColumn = dataArchiveColumn.get(hibernateClass.getClassId());
      dataArchiveColumn.put(hibernateClass.getClassId(),
          isAlreadyFoundArchiveColumn || hibernateColumn.isArchive());
    } else {
      if (isFilterByPck(hibernateClass)) {
        return;
      }
      dataArchiveColumn.put(hibernateClass.getClassId(), hibernateColumn.isArchive());
    }
  }

  public void createOrDeleteArchiveTable(Connection connection, ConnectType conType,
      Platform destPlatform,
      List<DBIElementException> errors, Map<String, Table> tables) {
    // Oracle is skipped entirely, so nothing is executed there.
    if (ConnectType.isOracle(conType)) {
      return;
    }

    if (dataArchiveColumn.isEmpty()) {
      return;
    }

    // Tables must exist before the triggers that write into them are created.
    getTableDdlScripts(tables, errors)
        .forEach(executeScript(connection, conType, destPlatform, errors));

    // удаляем триггер и функцию и создаем все новые
    getTriggerDropDdlScripts().forEach(executeScript(connection, conType, destPlatform, errors));
    getTriggerCreateDdlScripts().forEach(executeScript(connection, conType, destPlatform, errors));
  }

  public List<String> getTableDdlScripts(Map<String, Table> tables,
      Collection<DBIElementException> errors) {
    List<String> result = new ArrayList<>();

    // Each key is prefixed with "Z#" to find the model table. For example, key DOC looks up table
    // Z#DOC.
    dataArchiveColumn.forEach((tableName, isNeedToCreate) -> {
        if (!checkNeedGenerate(tableName, isNeedToCreate, tables, errors, true)) {
          return;
        }
        Table archiveTable = tables.get("Z#" + tableName);
        // checkNeedGenerate has just ensured there is exactly one key column, named id. Its type
        // then picks the archive id type: VARCHAR gives VARCHAR(128), NUMERIC gives NUMERIC(38,0).
        String pkColumnType = archiveTable.getPrimaryKeyColumns()[0].getType();
        String ddlArchiveTable = ArchiveTableDdlCreator.generateDDLArchive(tableName, pkColumnType);
        result.add(ddlArchiveTable);
      }
    );
    return result;
  }

  public List<String> getIndexTableDdlScripts(Map<String, Table> tables,
      Collection<DBIElementException> errors) {
    List<String> result = new ArrayList<>();

    dataArchiveColumn.forEach((tableName, isNeedToCreate) -> {
        // Passing needLog false means problems are reported only by getTableDdlScripts and are not
        // recorded twice.
        if (!checkNeedGenerate(tableName, isNeedToCreate, tables, errors, false)) {
          return;
        }
        String ddlArchiveTable = ArchiveTableDdlCreator.generateDDLIndexArchive(tableName);
        result.add(ddlArchiveTable);
      }
    );
    return result;
  }

  /**
   * Returns true only when the class is flagged, its Z# table exists in the model, and that table
   * has exactly one key column named id in any letter case. A missing table is only logged. A
   * wrong key adds a DBITbpException to errors.
   */
  private boolean checkNeedGenerate(String tableName, Boolean isNeedToCreate,
      Map<String, Table> tables,
      Collection<DBIElementException> errors, boolean needLog) {
    if (Boolean.FALSE.equals(isNeedToCreate)) {
      return false;
    }
    Table archiveTable = tables.get("Z#" + tableName);
    if (archiveTable == null) {
      if (needLog) {
        deploymentLogger.error("Archive table ddl creation error for " + tableName);
      }
      return false;
    }
    if (archiveTable.getPrimaryKeyColumns().length == 1
        && archiveTable.getPrimaryKeyColumns()[0].getName().equalsIgnoreCase("id")) {
      return true;
    }
    if (needLog) {
      errors.add(
          new DBITbpException(String.format(
              "Archive table %s has an inappropriate id", archiveTable.getName()),
              archiveTable.getName(), false));
    }
    return false;
  }

  /**
   * Emits create scripts for every flagged class without checking the model table. A failure for
   * one class is logged and the others still proceed.
   */
  @Override
  public List<String> getTriggerCreateDdlScripts() {
    List<String> result = new ArrayList<>();

    dataArchiveColumn.forEach((tableName, isNeedToCreate) -> {
        if (Boolean.FALSE.equals(isNeedToCreate)) {
          return; // not need to create archive
        }
        try {
          ArchiveTrigger at = new ArchiveTrigger(tableName, classes);
          result.add(at.generateDDLArchiveTrigger());
        } catch (Exception e) {
          deploymentLogger.error(
              "Archive trigger ddl creation error for " + tableName + " " + e.getMessage());
        }
      }
    );
    return result;
  }

  /**
   * Emits a script for every recorded class. A flagged class loses only its trigger, which
   * getTriggerCreateDdlScripts recreates. An unflagged class loses both its trigger and its
   * function.
   */
  @Override
  public List<String> getTriggerDropDdlScripts() {
    List<String> result = new ArrayList<>();

    dataArchiveColumn.forEach((tableName, isNeedToCreate) -> {
        try {
          ArchiveTrigger at = new ArchiveTrigger(tableName, classes);
          if (Boolean.TRUE.equals(isNeedToCreate)) {
            result.add(at.generateDropTrigger());
          } else {
            result.add(at.generateDDLDropArchiveTriggerAndFunction());
          }
        } catch (Exception e) {
          deploymentLogger.error(
              "Archive trigger ddl creation error for " + tableName + " " + e.getMessage());
        }
      }
    );
    return result;
  }

  public void clear() {
    this.dataArchiveColumn.clear();
  }
}
