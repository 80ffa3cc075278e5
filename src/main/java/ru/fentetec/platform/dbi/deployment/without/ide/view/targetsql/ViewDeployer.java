/*
 * Keeps the target-SQL view DDL read from files, keyed by class id, and attaches it to tables.
 * fillViewDdl loads the map, saveViewsDdl copies one class's views onto its table, getCountViewDdl
 * counts the views to deploy, and clear empties the map for reuse.
 */
package ru.fentetec.platform.dbi.deployment.without.ide.view.targetsql;

import com.google.common.collect.Maps;

import java.util.Map;
import java.util.SortedSet;

import org.apache.ddlutils.DeploymentLogger;
import org.apache.ddlutils.logging.LogManager;
import org.apache.ddlutils.model.Table;
import org.apache.ddlutils.model.ViewDdl;
import org.apache.ddlutils.pck.ElementPck;
import org.apache.ddlutils.pck.PckObject;

import ru.fentetec.platform.dbi.deployment.without.ide.DbiRuntimeException;
import ru.fentetec.platform.dbi.deployment.without.ide.Messages;
import ru.fentetec.platform.dbi.deployment.without.ide.jaxb.ClassViewDdl;
import ru.fentetec.platform.dbi.deployment.without.ide.jaxb.HibernateClass;
import ru.fentetec.platform.dbi.deployment.without.ide.postgresql.utils.DeployerUtils;
import ru.fentetec.platform.dbi.deployment.without.ide.utils.file.IFileWorker;

public class ViewDeployer {

  private final Map<String, SortedSet<ClassViewDdl>> classViewsDdl = Maps.newHashMap();
  private final DeploymentLogger deploymentLogger = LogManager.getDeploymentLogger(ViewDeployer.class);

  public void fillViewDdl(IFileWorker fileWorker) {
    deploymentLogger.step(Messages.getString("ReadSqlFilesViews"));
    try {
      // Merged into the map, so an id loaded again replaces the earlier set; any failure is
      // rethrown unchecked.
      classViewsDdl.putAll(fileWorker.getAllViewDdl());
    } catch (Exception e) {
      throw new DbiRuntimeException(e);
    }
  }

  public void saveViewsDdl(HibernateClass hibernateClass, Table table) {
    // The key is the class's "class-id" meta value; a class with no views leaves the table
    // unchanged.
    String classId = DeployerUtils.getMetaValue(hibernateClass, "class-id");
    SortedSet<ClassViewDdl> viewsDdl = classViewsDdl.get(classId);
    if (viewsDdl == null) {
      return;
    }
    for (ClassViewDdl viewDdl : viewsDdl) {
      table.addViewDdl(new ViewDdl(viewDdl.getName(), viewDdl.getDdl()));
    }
  }

  public void clear() {
    classViewsDdl.clear();
  }

  /**
   * Without package info, counts the views of ids whose "Z#" name is in the mappings, e.g. "ACC"
   * needs "Z#ACC"; with package info, counts only the view elements marked deployed.
   */
  public int getCountViewDdl(Map<String, PckObject> infoFromPck, Map<String, HibernateClass> mappingsOneLevel) {
    int count = 0;
    if (infoFromPck.isEmpty()) {
      for (Map.Entry<String, SortedSet<ClassViewDdl>> entry : classViewsDdl.entrySet()) {
        if (mappingsOneLevel.containsKey("Z#" + entry.getKey())) {
          count += entry.getValue().size();
        }
      }
    } else {
      for (PckObject object : infoFromPck.values()) {
        for (ElementPck element : object.getView()) {
          if (element.isDeployed()) {
            count++;
          }
        }
      }
    }
    return count;
  }
}
