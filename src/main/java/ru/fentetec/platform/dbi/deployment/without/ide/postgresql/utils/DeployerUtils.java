/*
 * Static helpers for building the ddlutils model of a class's table. They add columns and foreign
 * keys while skipping names the table already has, read a class's meta attributes, strip double
 * quotes from names, and map Java types and identifier options to JDBC type codes and sizes.
 */
package ru.fentetec.platform.dbi.deployment.without.ide.postgresql.utils;

import java.sql.Types;

import org.apache.ddlutils.model.Column;
import org.apache.ddlutils.model.ForeignKey;
import org.apache.ddlutils.model.Table;

import ru.fentetec.platform.dbi.deployment.without.ide.jaxb.HibernateClass;
import ru.fentetec.platform.dbi.deployment.without.ide.jaxb.MetaElement;

public final class DeployerUtils {

  /**
   * The VARCHAR size used when no size is given.
   */
  private static final int DEFAULT_STRING_SIZE = 4000;

  public enum ModelColumnType {
    ID, KEY, CLASS_ID, VERSION, REFERENCE, STRUCTURE_ATTRIBUTE, ATTRIBUTE
  }

  private DeployerUtils() {
  }

  /**
   * Adds the column unless the table already has one of that name.
   */
  public static void addColumn(Table table, Column column, boolean primaryKey) {
    // The primary-key flag is set on the given column even when a same-named column already exists
    // and this one is not added.
    column.setPrimaryKey(primaryKey);
    if (table.findColumn(column.getName()) == null) {
      table.addColumn(column);
    }
  }

  public static void addForeignKey(Table table, ForeignKey foreignKey) {
    // Duplicates are judged only by foreign-key name, so a same-named key with other columns is
    // not added.
    if (table.findForeignKey(foreignKey.getName()) == null) {
      table.addForeignKey(foreignKey);
    }
  }

  public static String getMetaValue(HibernateClass hibernateClass, String name) {
    // Attribute names match case-insensitively and the first match wins; the result is null when
    // none matches.
    return hibernateClass.getMeta().stream().filter(m -> m.getAttribute().equalsIgnoreCase(name))
      .map(MetaElement::getValue).findFirst().orElse(null);
  }

  /**
   * The table's name without quotes, e.g. "Z#ACCOUNT" for "\"Z#ACCOUNT\"".
   */
  public static String getTableName(String table) {
    // Every double quote is removed, not only the enclosing ones; null stays null.
    return table == null ? null : table.replace("\"", "");
  }

  public static String getColumnName(String column) {
    return getTableName(column);
  }

  /**
   * Sets the type of a Java type: strings are VARCHAR of the given size or 4000, numbers NUMERIC,
   * dates DATE or, when hasTime is "true", TIMESTAMP.
   */
  public static void setColumnTypeAndSize(Column column, String javaType, Integer size, String hasTime) {
    String sizeText = size == null ? null : String.valueOf(size);
    // A null javaType is treated as "" and so falls to the VARCHAR default.
    switch (javaType == null ? "" : javaType) {
      case "java.lang.Long":
      case "java.lang.Integer":
      case "java.lang.Short":
      case "java.math.BigDecimal":
      case "java.math.BigInteger":
      case "java.lang.Double":
        column.setTypeCode(Types.NUMERIC);
        // The size passes through unchanged, so a null size leaves NUMERIC without precision.
        column.setSize(sizeText);
        break;
      case "java.lang.Boolean":
        column.setTypeCode(Types.BOOLEAN);
        break;
      case "java.util.Date":
      case "java.sql.Timestamp":
      case "java.sql.Date":
        // hasTime is compared case-insensitively, so "TRUE" also gives TIMESTAMP; null or any
        // other value gives DATE.
        column.setTypeCode("true".equalsIgnoreCase(hasTime) ? Types.TIMESTAMP : Types.DATE);
        break;
      case "byte[]":
        column.setTypeCode(Types.BLOB);
        break;
      default:
        // Covers java.lang.String and every unlisted type; for example, size null gives "4000" and
        // size 100 gives "100".
        column.setTypeCode(Types.VARCHAR);
        column.setSize(size == null ? String.valueOf(DEFAULT_STRING_SIZE) : sizeText);
    }
  }

  public static void setColumnIdentifierType(Column column, boolean identifiersWithoutPrecision) {
    column.setTypeCode(Types.NUMERIC);
    // Null leaves NUMERIC unbounded; otherwise it is "38,0", 38 digits with none after the point.
    column.setSize(identifiersWithoutPrecision ? null : "38,0");
  }
}
