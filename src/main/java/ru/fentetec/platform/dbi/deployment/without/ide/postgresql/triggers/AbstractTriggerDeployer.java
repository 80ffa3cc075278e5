package ru.fentetec.platform.dbi.deployment.without.ide.postgresql.triggers;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.apache.ddlutils.DBIElementException;
import org.apache.ddlutils.DBITbpException;
import org.apache.ddlutils.Platform;
import org.apache.ddlutils.pck.PckObject;

import ru.fentetec.platform.dbi.deployment.without.ide.jaxb.HibernateClass;
import ru.fentetec.platform.dbi.deployment.without.ide.utils.ConnectType;

/**
 * Base of the deployers of triggers.
 */
public abstract class AbstractTriggerDeployer {

  /** The classes of the archive by table name without quotes, upper case. */
  protected final Map<String, HibernateClass> classes;
  private final Map<String, PckObject> infoFromPck;

  public AbstractTriggerDeployer(Map<String, HibernateClass> classes, Map<String, PckObject> infoFromPck) {
    this.classes = classes;
    this.infoFromPck = infoFromPck;
  }

  /**
   * With a pck, the classes it does not name are left out.
   */
  protected boolean isFilterByPck(HibernateClass hibernateClass) {
    return !infoFromPck.isEmpty() && !infoFromPck.containsKey(hibernateClass.getClassId());
  }

  /**
   * Executes each script it is given; a failure becomes an error and the next script goes on.
   */
  protected Consumer<String> executeScript(Connection connection, ConnectType conType, Platform platform,
      List<DBIElementException> errors) {
    return script -> {
      try (Statement statement = connection.createStatement()) {
        statement.execute(script);
      } catch (SQLException e) {
        errors.add(new DBITbpException(e.getMessage(), script.trim()));
      }
    };
  }

  public abstract List<String> getTriggerCreateDdlScripts();

  public abstract List<String> getTriggerDropDdlScripts();
}
