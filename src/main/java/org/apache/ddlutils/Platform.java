package org.apache.ddlutils;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.ddlutils.alteration.ModelChange;
import org.apache.ddlutils.model.Database;

/**
 * A database platform: reads the model of a schema and writes the SQL of a change.
 */
public interface Platform {

  Database readModelFromDatabase(Connection connection, String schema) throws SQLException;

  /**
   * The statements of the change, each ending with a semicolon; empty when it has none.
   */
  String getChangeSql(ModelChange change);
}
