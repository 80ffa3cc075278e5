/*
 * Builds PostgreSQL DDL text for a per-table archive table and for an index on that archive
 * table's ID column; both builders are static and keep no state. For table name DOC, the table is
 * "Z#DOC#ARC" and the index is "Z#IX_Z#DOC#ARC_ID". Names are double-quoted because they contain
 * '#'.
 */
package ru.fentetec.platform.dbi.deployment.without.ide.postgresql.archive;

import org.apache.ddlutils.util.Constants;

public class ArchiveTableDdlCreator {

  ArchiveTableDdlCreator() {
    // Any call to the constructor throws, so the class is used only through its static methods.
    throw new IllegalStateException("Utility class");
  }

  public static String generateDDLArchive(String tableName, String tableIdtype) {
    StringBuilder script = new StringBuilder();
    script.append("CREATE TABLE IF NOT EXISTS ");
    script.append("\"Z#" + tableName + "#ARC\" (");
    script.append(Constants.LINE_SEPARATOR);

    script.append(
        " id       "
            + getArchiveIdType(tableIdtype)
            + ",\r\n"
            + "  qual     VARCHAR(700),\r\n"
            + "  time    TIMESTAMP(6),\r\n"
            + "  username VARCHAR(30),\r\n"
            + "  base_id  VARCHAR(16),\r\n"
            + "  value    VARCHAR(4000)");
    script.append(");");
    script.append(Constants.LINE_SEPARATOR);

    return script.toString();
  }

  /**
   * Only the exact string "VARCHAR" gives VARCHAR(128); any other type, null included, gives
   * NUMERIC(38,0).
   */
  private static String getArchiveIdType(String tableIdtype) {
    return "VARCHAR".equals(tableIdtype) ? "VARCHAR(128)" : "NUMERIC(38,0)";
  }

  public static String generateDDLIndexArchive(String tableName) {
    StringBuilder script = new StringBuilder();

    script.append("CREATE INDEX IF NOT EXISTS ");
    script.append("\"Z#IX_Z#" + tableName + "#ARC_ID\"");
    script.append(" ON ");
    script.append("\"Z#" + tableName + "#ARC\" ");
    script.append("(ID);");
    script.append(Constants.LINE_SEPARATOR);

    return script.toString();
  }
}
