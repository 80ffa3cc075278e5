/*
 * Builds PostgreSQL data sources and chooses the ddlutils platform by the server's major version.
 * It also prepares an empty database by running the bundled init_schema.sql after setting
 * dbi.schema on the same connection, where the script reads it.
 */
package ru.fentetec.platform.dbi.deployment.without.ide.utils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

import org.apache.ddlutils.Platform;
import org.apache.ddlutils.platform.postgresql.PostgreSql15Platform;
import org.apache.ddlutils.platform.postgresql.PostgreSqlPlatform;
import org.postgresql.ds.PGSimpleDataSource;

public final class DbiConnectionUtils {

  private static final String INIT_SCHEMA = "/init_schema.sql";

  private DbiConnectionUtils() {
  }

  /**
   * The schema becomes the connections' search path.
   */
  public static DataSource createPgDataSource(String url, String user, String pwd, String schema) {
    PGSimpleDataSource dataSource = new PGSimpleDataSource();
    dataSource.setUrl(url);
    dataSource.setUser(user);
    dataSource.setPassword(pwd);
    // The driver applies this as the search_path of each connection it opens.
    dataSource.setCurrentSchema(schema);
    return dataSource;
  }

  public static Platform createPlatform(Connection connection) throws SQLException {
    // For example, a major version of 15 or 16 gives PostgreSql15Platform, and 14 gives
    // PostgreSqlPlatform.
    return connection.getMetaData().getDatabaseMajorVersion() >= 15 ? new PostgreSql15Platform()
      : new PostgreSqlPlatform();
  }

  /**
   * Runs init_schema.sql, which reads the schema's name from the setting dbi.schema.
   */
  public static void initializeEmptyDB(DataSource dataSource, String schema) throws SQLException, IOException {
    String script;
    try (InputStream in = DbiConnectionUtils.class.getResourceAsStream(INIT_SCHEMA)) {
      // The whole resource is read as UTF-8 and run later as a single statement string.
      script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
    try (Connection connection = dataSource.getConnection();
         PreparedStatement setting = connection.prepareStatement("select set_config('dbi.schema', ?, false)");
         Statement statement = connection.createStatement()) {
      setting.setString(1, schema);
      setting.execute();
      statement.execute(script);
    }
  }
}
