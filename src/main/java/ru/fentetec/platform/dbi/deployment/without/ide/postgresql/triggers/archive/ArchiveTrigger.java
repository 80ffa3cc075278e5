/*
 * Generates the PL/pgSQL function and the AFTER UPDATE row trigger that log changes to a class's
 * archived columns, and the DDL that drops them. The class is looked up once, in the constructor,
 * so a class missing from the map fails at construction. All names derive from classId: table
 * "Z#id", archive table "Z#id#ARC", function "Z#id#ARC_FN", trigger "Z#id#ARC_TRG", each in double
 * quotes. The static getters let DbiRemover name the archive table and function without an
 * instance.
 */
package ru.fentetec.platform.dbi.deployment.without.ide.postgresql.triggers.archive;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.ddlutils.platform.postgresql.PostgreSqlPlatform;
import org.apache.ddlutils.util.Constants;

import ru.fentetec.platform.dbi.deployment.without.ide.DbiRuntimeException;
import ru.fentetec.platform.dbi.deployment.without.ide.jaxb.ColumnElement;
import ru.fentetec.platform.dbi.deployment.without.ide.jaxb.HibernateClass;

/**
 * The archive trigger of a class: after an update it writes the new value of each archived column
 * that changed to "Z#&lt;CLASS&gt;#ARC" of the schema it was created in.
 */
public class ArchiveTrigger {

  private static final String NL = Constants.LINE_SEPARATOR;

  private final String classId;
  private final HibernateClass hibernateClass;

  public ArchiveTrigger(String classId, Map<String, HibernateClass> classes) {
    this.classId = classId;
    // The map key is the class's table name without quotes, "Z#" plus the id.
    this.hibernateClass = classes.get("Z#" + classId);
    if (hibernateClass == null) {
      throw new DbiRuntimeException("Не найден класс " + classId);
    }
  }

  public static String getArchiveTableName(String classId) {
    // classId is inserted as it stands; for example, ACCOUNT gives "Z#ACCOUNT#ARC" with its double
    // quotes.
    return "\"Z#" + classId + "#ARC\"";
  }

  public static String getFunctionName(String classId) {
    return "\"Z#" + classId + "#ARC_FN\"";
  }

  private String getTableName() {
    return "\"Z#" + classId + "\"";
  }

  private String getTriggerName() {
    return "\"Z#" + classId + "#ARC_TRG\"";
  }

  public String generateDDLArchiveTrigger() {
    // Only columns flagged as archived get a block; with none, the function just returns NEW.
    List<ColumnElement> archived = hibernateClass.getColumns().stream().filter(ColumnElement::isArchive)
      .collect(Collectors.toList());
    StringBuilder script = new StringBuilder();
    script.append("CREATE OR REPLACE FUNCTION ").append(getFunctionName(classId)).append("() RETURNS trigger AS $$")
      .append(NL).append("BEGIN").append(NL);
    for (ColumnElement column : archived) {
      String name = "NEW." + PostgreSqlPlatform.quote(column.getColumn());
      // The qualifier written to the archive falls back to the column name when the column has
      // none.
      String qual = column.getQual() == null ? column.getColumn() : column.getQual();
      // IS DISTINCT FROM counts a change to or from null as a change and null to null as none;
      // quotes inside literals are doubled, and the value is cast to text and cut to 4000
      // characters.
      script.append("  IF ").append(name).append(" IS DISTINCT FROM OLD.").append(PostgreSqlPlatform.quote(column.getColumn()))
        .append(" THEN").append(NL)
        .append("    INSERT INTO ").append(getArchiveTableName(classId))
        .append(" (id, qual, time, username, base_id, value) VALUES (NEW.ID, '").append(qual.replace("'", "''"))
        .append("', current_timestamp, current_user, '").append(classId.replace("'", "''")).append("', left(")
        .append(name).append("::text, 4000));").append(NL)
        .append("  END IF;").append(NL);
    }
    // SET search_path FROM CURRENT fixes the function's search path to the one in force when it is
    // created, so the unqualified archive table resolves in that schema.
    script.append("  RETURN NEW;").append(NL).append("END;").append(NL).append("$$ LANGUAGE plpgsql SET search_path FROM CURRENT;").append(NL);
    // EXECUTE FUNCTION in CREATE TRIGGER is the PostgreSQL 11+ syntax; there is no OR REPLACE, so
    // the trigger must not already exist.
    script.append("CREATE TRIGGER ").append(getTriggerName()).append(" AFTER UPDATE ON ").append(getTableName())
      .append(" FOR EACH ROW EXECUTE FUNCTION ").append(getFunctionName(classId)).append("();").append(NL);
    return script.toString();
  }

  public String generateDropTrigger() {
    return "DROP TRIGGER IF EXISTS " + getTriggerName() + " ON " + getTableName() + ";" + NL;
  }

  /**
   * The trigger is dropped first because it depends on the function, and DROP FUNCTION without
   * CASCADE would fail while the trigger exists.
   */
  public String generateDDLDropArchiveTriggerAndFunction() {
    return generateDropTrigger() + "DROP FUNCTION IF EXISTS " + getFunctionName(classId) + "();" + NL;
  }
}
