/*
 * Turns index definitions loaded per class id into ddlutils Index objects on the model Table, and
 * counts how many indexes a deployment covers. fillIndexes fills the shared sorted map and must
 * run before saveInfoIndexes reads it. clear() empties it for the next run. getCountIndexes counts
 * from package info when there is any, and otherwise from the loaded definitions.
 */
package ru.fentetec.platform.dbi.deployment.without.ide.postgresql.index;

import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.ddlutils.DBIElementException;
import org.apache.ddlutils.DBIIndexesException;
import org.apache.ddlutils.DeploymentLogger;
import org.apache.ddlutils.Platform;
import org.apache.ddlutils.logging.LogManager;
import org.apache.ddlutils.model.Column;
import org.apache.ddlutils.model.Index;
import org.apache.ddlutils.model.IndexColumn;
import org.apache.ddlutils.model.NonUniqueIndex;
import org.apache.ddlutils.model.Table;
import org.apache.ddlutils.model.UniqueIndex;
import org.apache.ddlutils.pck.ElementPck;
import org.apache.ddlutils.pck.PckObject;
import org.apache.ddlutils.platform.postgresql.PostgreSql15Platform;

import ru.fentetec.platform.dbi.deployment.without.ide.Messages;
import ru.fentetec.platform.dbi.deployment.without.ide.jaxb.ClassIndex;
import ru.fentetec.platform.dbi.deployment.without.ide.jaxb.ClassIndexColumn;
import ru.fentetec.platform.dbi.deployment.without.ide.jaxb.HibernateClass;
import ru.fentetec.platform.dbi.deployment.without.ide.postgresql.utils.DeployerUtils;
import ru.fentetec.platform.dbi.deployment.without.ide.utils.file.IFileWorker;

public class IndexDelpoyer {

  private final DeploymentLogger deploymentLogger = LogManager.getDeploymentLogger(
      IndexDelpoyer.class);

  private final SortedMap<String, Set<ClassIndex>> classIndexes = Maps.newTreeMap();

  public void fillIndexes(IFileWorker fileWorker) {
    deploymentLogger.step(Messages.getString("ReadXmlFilesIndexes"));

    try {
      // If the read throws, the map is left unchanged and only a log entry records the failure.
      // Keys from repeated calls overwrite earlier entries.
      classIndexes.putAll(fileWorker.getAllIndexes());
    } catch (Exception e) {
      deploymentLogger.error(
          IFileWorker.RESOURCE_PATH_INDEX + " Fail: " + e.getMessage());
    }
  }

  public void saveInfoIndexes(HibernateClass hibernateClass, Table table, Platform destPlatform,
      Collection<DBIElementException> errors) {
    // Definitions are keyed by the class-id meta value. A class without definitions leaves the
    // table untouched.
    String classId = DeployerUtils.getMetaValue(hibernateClass, "class-id");

    Set<ClassIndex> indexes = classIndexes.get(classId);
    if (indexes == null) {
      return;
    }

    for (ClassIndex index : indexes) {
      // An index without columns cannot be built, so it is reported in errors and skipped while
      // the other indexes continue.
      if (index.getColumns().isEmpty()) {
        // если нет колонок
        errors.add(new DBIIndexesException(String.format(Messages.getString("ErrorAddIndex"), index
            .getName(), table.getName()), index.getName()));
        continue;
      }

      Index newIndex;

      // Only the exact value "UNIQUE" makes a unique index; anything else becomes non-unique.
      if (index.getUniqueness().equals("UNIQUE")) {
        newIndex = new UniqueIndex();
      } else {
        newIndex = new NonUniqueIndex();
      }
      newIndex.setName(index.getName());

      for (ClassIndexColumn indexIdAndColumn : index.getColumns()) {
        String sqlQual = indexIdAndColumn.getSqlQual();

        if (sqlQual != null && sqlQual.contains("#")) {
          if (sqlQual.contains("#")) {
            // Every table column whose name contains '#' and appears in the expression is wrapped
            // in double quotes wherever its name is followed by a word boundary. For example,
            // column C#NAME turns upper(C#NAME) into upper("C#NAME").
            for (Column column : table.getColumns()) {
              if (column.getName().contains("#")) {
                // заключаем колонку с # в кавычки если есть
                if (sqlQual.contains(column.getName())) {
                  Pattern pattern = Pattern.compile(column.getName() + "\\b");
                  Matcher matcher = pattern.matcher(sqlQual);
                  sqlQual = matcher.replaceAll("\"" + column.getName() + "\"");
                }
              }
            }
          }
        }
        // The rewritten expression is stored back into the definition, and the IndexColumn reads
        // it from there.
        indexIdAndColumn.setSqlQual(sqlQual);
        IndexColumn indexColumn = new IndexColumn(indexIdAndColumn.getSqlQual());
        indexColumn.setOrdinalPosition(indexIdAndColumn.getPosition());
        indexColumn.setDescending(indexIdAndColumn.getDescending());
        newIndex.addColumn(indexColumn);
      }
      // On PostgreSQL 15, unique indexes over more than one column are marked nulls-not-distinct.
      // Under that setting, NULLs in the key compare as equal, so such rows collide.
      if (destPlatform instanceof PostgreSql15Platform && newIndex.isUnique()
          && newIndex.getColumnCount() > 1) {
        newIndex.setNullsNotDistinct(true);
      }
      table.addIndex(newIndex);
    }
  }

  public void clear() {
    this.classIndexes.clear();
  }

  /**
   * With no package info, it sums the definitions of class ids whose "Z#" table appears in the
   * mappings; for example, ids with 3 and 2 indexes, only the first mapped, give 3. Otherwise it
   * counts the package index elements marked as deployed.
   */
  public int getCountIndexes(Map<String, PckObject> infoFromPck,
      Map<String, HibernateClass> mappingsOneLevel) {
    int count = 0;

    if (infoFromPck.isEmpty()) {
      for (Map.Entry<String, Set<ClassIndex>> entry : this.classIndexes.entrySet()) {
        if (mappingsOneLevel.containsKey("Z#" + entry.getKey())) {
          count = count + entry.getValue().size();
        }
      }
    } else {
      for (PckObject object : infoFromPck.values()) {
        for (ElementPck element : object.getIndexes()) {
          if (element.isDeployed()) {
            count++;
          }
        }
      }
    }
    return count;
  }
}
