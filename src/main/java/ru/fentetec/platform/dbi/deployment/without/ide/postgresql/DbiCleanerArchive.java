package ru.fentetec.platform.dbi.deployment.without.ide.postgresql;

import org.apache.ddlutils.alteration.ModelChange;

/**
 * The clean job: reads and builds as the deploy does and applies only the removes on the tables
 * the archive describes; views, archive triggers and C2O views are rebuilt as in the deploy.
 */
public class DbiCleanerArchive extends DbiDeployerArchive {

  public DbiCleanerArchive() {
    setApplyMode(true);
  }

  @Override
  protected boolean isKept(ModelChange change) {
    return isRemove(change);
  }

  @Override
  protected void deployNestedTables(ScriptsDeployer scripts) {
    // nested tables are not cleaned
  }
}
