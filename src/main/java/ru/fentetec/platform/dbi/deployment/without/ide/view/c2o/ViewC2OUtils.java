/*
 * Static builders for the C2O view DDL. A drop is a single DROP VIEW IF EXISTS line. A create
 * sorts the entries by table name, keeps those that have no temp type and whose column exists in
 * the model, and joins their SELECT branches with UNION ALL under a fixed column list. An empty
 * result means no view should be made.
 */
package ru.fentetec.platform.dbi.deployment.without.ide.view.c2o;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.ddlutils.model.Database;
import org.apache.ddlutils.model.Table;
import org.apache.ddlutils.util.Constants;

public class ViewC2OUtils {
  public static final String CREATE = "CREATE OR REPLACE ";
  public static final String DROP = "DROP ";
  public static final String PREFIX_NAME = "VIEW VW_C2O_";
  public static final String PREFIX_NAME_IS_EXIST = "VIEW IF EXISTS VW_C2O_";
  public static final String COLUMN_VIEW = " (ID,CLASS_ID,OBJECT_ID,TARGET_ID,QUAL,LOGGING) as ";

  private ViewC2OUtils() {
    // Blocks creation, including through reflection.
    throw new IllegalStateException("Utility class");
  }

  /**
   * Example: "ACC" gives "DROP VIEW IF EXISTS VW_C2O_ACC;" plus a line separator.
   */
  public static String generateDropViewC2O(String tableName) {
    StringBuilder viewScript = new StringBuilder();
    viewScript.append(DROP);
    viewScript.append(PREFIX_NAME_IS_EXIST + tableName);
    viewScript.append(";");
    viewScript.append(Constants.LINE_SEPARATOR);

    return viewScript.toString();
  }

  public static String generateDDLViewC2O(String targetClassId, List<ViewC2OData> dataViewC2O, Database dbModel) {
    StringBuilder viewScript = new StringBuilder();
    if (dataViewC2O.isEmpty()) {
      return viewScript.toString();
    }
    viewScript.append(CREATE);
    viewScript.append(PREFIX_NAME + targetClassId);
    viewScript.append(Constants.LINE_SEPARATOR);

    viewScript.append(COLUMN_VIEW);
    viewScript.append(Constants.LINE_SEPARATOR);

    String classId = null;
    Comparator<ViewC2OData> compare = (ViewC2OData v1, ViewC2OData v2) -> v1.getTableName().compareTo(v2.getTableName());
    // Sorts the caller's list in place, which also reorders the list held in the deployer's map.
    Collections.sort(dataViewC2O, compare);

    StringBuilder dataViewC2OScript = new StringBuilder();
    for (ViewC2OData view : dataViewC2O) {
      // Quotes added by setColumnName are removed before looking the column up in the model.
      if (view.getTempType() == null && columnExists(dbModel, view.getTableName(), view.getColumnName().replace("\"", ""))) {
        // classId only marks that a branch has already been written, so UNION ALL comes between
        // branches and never before the first.
        if (classId != null) {
          dataViewC2OScript.append(Constants.LINE_SEPARATOR);
          dataViewC2OScript.append("UNION ALL ");
          dataViewC2OScript.append(Constants.LINE_SEPARATOR);
        }
        dataViewC2OScript.append(view.generateSelectScript());
        classId = view.getTargetClassId();
      }
    }

    // When every entry is filtered out, the CREATE header is dropped too and the caller skips the
    // empty string.
    if (dataViewC2OScript.length() == 0) {
      return "";
    }

    viewScript.append(dataViewC2OScript);
    viewScript.append(";");
    viewScript.append(Constants.LINE_SEPARATOR);

    return viewScript.toString();
  }

  private static boolean columnExists(Database dbModel, String tableName, String columnName) {
    // With no model nothing is checked and every column counts as present.
    if (!needCheckExists(dbModel)) {
      return true;
    }
    Table table = getTable(dbModel, tableName);
    // The column lookup ignores case; a table missing from the model excludes the entry.
    return table != null && table.findColumn(columnName, false) != null;
  }

  private static Table getTable(Database dbModel, String tableName) {
    return dbModel == null ? null : dbModel.findTable(tableName);
  }

  private static boolean needCheckExists(Database dbModel) {
    return dbModel != null;
  }
}
