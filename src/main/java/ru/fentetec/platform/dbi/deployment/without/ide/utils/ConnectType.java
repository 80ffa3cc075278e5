/*
 * Database kinds a connection can target; isOracle returns false for null.
 */
package ru.fentetec.platform.dbi.deployment.without.ide.utils;

public enum ConnectType {
  POSTGRESQL, ORACLE;

  public static boolean isOracle(ConnectType type) {
    return type == ORACLE;
  }
}
