/*
 * Installs or drops the tables of the archive's temporary classes. INSTALL runs the parent's
 * archive deploy with isDeployed narrowed to temporary classes and the archive-job flag off.
 * UNINSTALL reads the archive and sends DROP TABLE IF EXISTS … CASCADE for each temporary class in
 * mappingsOneLevel to the mt_uninstall script, or executes it.
 */
package ru.fentetec.platform.dbi.deployment.without.ide.postgresql;

import java.sql.Connection;

import org.apache.ddlutils.DBITbpException;
import org.apache.ddlutils.platform.postgresql.PostgreSqlPlatform;

import ru.fentetec.platform.dbi.deployment.without.ide.jaxb.HibernateClass;

/**
 * MT objects: the tables of the archive's temporary classes, which the deploy leaves out.
 */
public class MtObjectDeployer extends DbiDeployerArchive {

  public enum Action {
    INSTALL, UNINSTALL
  }

  private final Action action;

  public MtObjectDeployer(Action action) {
    this.action = action;
  }

  @Override
  protected boolean isDeployed(HibernateClass hibernateClass) {
    return hibernateClass.isTemp();
  }

  @Override
  protected boolean isArchiveJob() {
    return false;
  }

  @Override
  protected void deploy(Connection connection) throws Exception {
    if (action == Action.INSTALL) {
      super.deploy(connection);
      return;
    }
    readArchive();
    ScriptsDeployer scripts = createScriptsDeployer(connection);
    for (HibernateClass hibernateClass : mappingsOneLevel.values()) {
      if (isDeployed(hibernateClass)) {
        String tableName = getTableName(hibernateClass);
        // Each failure is recorded as a DBITbpException for that table, and the loop goes on with
        // the next class.
        scripts.deploy("mt_uninstall", "DROP TABLE IF EXISTS " + PostgreSqlPlatform.quote(tableName) + " CASCADE;",
          tableName, DBITbpException::new);
      }
    }
  }
}
