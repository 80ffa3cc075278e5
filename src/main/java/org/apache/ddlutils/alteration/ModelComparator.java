/*
 * Turns the difference between a current and a desired model into a list of ModelChange objects.
 * compare walks only the desired tables: a table absent from current yields a create change
 * followed by its foreign keys, indexes, checks and partitions, while a present one goes to
 * compareTable, which lists additions and alterations first and removals last. Index columns and
 * check conditions are compared after normalize, so a stored expression and a written one count as
 * equal.
 */
package org.apache.ddlutils.alteration;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

import org.apache.ddlutils.model.CheckConstraint;
import org.apache.ddlutils.model.Column;
import org.apache.ddlutils.model.Database;
import org.apache.ddlutils.model.ForeignKey;
import org.apache.ddlutils.model.Index;
import org.apache.ddlutils.model.IndexColumn;
import org.apache.ddlutils.model.PartitioningInfo;
import org.apache.ddlutils.model.Table;
import org.apache.ddlutils.model.TypeIndex;

/**
 * Lists the changes that bring the current model to the desired one. Only the desired tables are
 * walked; each job keeps the changes it needs.
 */
public class ModelComparator {

  /** Casts the database adds when it stores an expression, e.g. (c_num)::text. */
  private static final Pattern CASTS = Pattern.compile(
    "::\\s*(character varying|timestamp without time zone|double precision|\\w+)(\\[\\])?", Pattern.CASE_INSENSITIVE);
  private static final Pattern IGNORED = Pattern.compile("[\\s\"'()\\[\\]]");

  public List<ModelChange> compare(Database current, Database desired) {
    List<ModelChange> changes = new ArrayList<>();
    for (Table table : desired.getTables()) {
      Table currentTable = current.findTable(table.getName());
      if (currentTable == null) {
        changes.add(new CreateDDLChange(table));
        // Constraints, indexes and partitions of a new table are listed after its CreateDDLChange.
        table.getForeignKeys().forEach(fk -> changes.add(new AddForeignKeyChange(table, fk)));
        table.getIndices().forEach(index -> changes.add(new AddIndexChange(table, index)));
        table.getCheckConstraints().forEach(check -> changes.add(new AddCheckConstraintChange(table, check)));
        if (table.getPartitioningInfo() != null) {
          changes.add(new CreateTablePartitionsChange(table));
        }
      } else {
        compareTable(currentTable, table, changes);
      }
    }
    return changes;
  }

  private void compareTable(Table currentTable, Table table, List<ModelChange> changes) {
    // Columns match ignoring case; a missing one is added, a present one changes only when
    // isColumnChanged finds a difference.
    for (Column column : table.getColumns()) {
      Column currentColumn = currentTable.findColumn(column.getName());
      if (currentColumn == null) {
        changes.add(new AddColumnChange(table, column));
      } else if (isColumnChanged(currentColumn, column)) {
        changes.add(new ColumnDefinitionChange(table, currentColumn, column));
      }
    }
    for (ForeignKey foreignKey : table.getForeignKeys()) {
      // Foreign keys match by name only, so a key with the same name but other columns yields no
      // change.
      if (currentTable.findForeignKey(foreignKey.getName()) == null) {
        changes.add(new AddForeignKeyChange(table, foreignKey));
      }
    }
    for (Index index : table.getIndices()) {
      Index currentIndex = currentTable.findIndex(index.getName());
      if (currentIndex == null) {
        changes.add(new AddIndexChange(table, index));
      } else if (isIndexChanged(currentIndex, index)) {
        changes.add(new UpdateIndexChange(table, index));
      }
    }
    for (CheckConstraint check : table.getCheckConstraints()) {
      // The match uses CheckConstraint.equalsIgnoreCase; a matched check whose normalized
      // condition differs is replaced through an update change.
      CheckConstraint currentCheck = currentTable.findCheckConstraint(check, false);
      if (currentCheck == null) {
        changes.add(new AddCheckConstraintChange(table, check));
      } else if (!normalize(currentCheck.getCondition()).equals(normalize(check.getCondition()))) {
        changes.add(new UpdateCheckConstraintChange(table, check));
      }
    }
    if (isPartitionMissing(currentTable.getPartitioningInfo(), table.getPartitioningInfo())) {
      changes.add(new CreateTablePartitionsChange(table));
    }

    // Removals are checked against the desired table by name ignoring case, and come after every
    // addition for this table.
    currentTable.getColumns().stream().filter(c -> table.findColumn(c.getName()) == null)
      .forEach(c -> changes.add(new RemoveColumnChange(table, c)));
    currentTable.getForeignKeys().stream().filter(fk -> table.findForeignKey(fk.getName()) == null)
      .forEach(fk -> changes.add(new RemoveForeignKeyChange(table, fk)));
    currentTable.getCheckConstraints().stream().filter(c -> table.findCheckConstraint(c, false) == null)
      .forEach(c -> changes.add(new RemoveCheckConstraintChange(table, c)));
    // An index that TypeIndex classes as PK by its name is never dropped, even when the desired
    // table lacks it.
    currentTable.getIndices().stream()
      .filter(i -> table.findIndex(i.getName()) == null && i.getTypeIndex() != TypeIndex.PK)
      .forEach(i -> changes.add(new RemoveIndexChange(table, i)));
  }

  private static boolean isColumnChanged(Column current, Column column) {
    // Size counts only when the desired type is VARCHAR or NUMERIC: "20" against "30" on a VARCHAR
    // is a change, and so is null against "20"; defaults are never compared.
    boolean sized = column.getTypeCode() == Types.VARCHAR || column.getTypeCode() == Types.NUMERIC;
    return current.getTypeCode() != column.getTypeCode() || current.isRequired() != column.isRequired()
      || (sized && !Objects.equals(current.getSize(), column.getSize()));
  }

  private static boolean isIndexChanged(Index current, Index index) {
    // Differing uniqueness or column count is a change; otherwise columns are compared by
    // position, so the same columns in another order also count as changed.
    if (current.isUnique() != index.isUnique() || current.getColumnCount() != index.getColumnCount()) {
      return true;
    }
    for (int i = 0; i < index.getColumnCount(); i++) {
      IndexColumn currentColumn = current.getColumns().get(i);
      IndexColumn column = index.getColumns().get(i);
      if (currentColumn.isDescending() != column.isDescending()
        || !normalize(currentColumn.getName()).equals(normalize(column.getName()))) {
        return true;
      }
    }
    return false;
  }

  /**
   * A partition of the desired profile is missing: for LIST each value has one, for RANGE each
   * value but the last starts one.
   */
  private static boolean isPartitionMissing(PartitioningInfo current, PartitioningInfo desired) {
    if (desired == null) {
      return false;
    }
    List<String> needed = desired.getValues();
    if (desired.getType() == PartitioningInfo.PartitionType.RANGE) {
      // For RANGE the last value only closes the final partition: values [A, B, C] need partitions
      // starting at A and B. Math.max turns an empty list into subList(0, 0) rather than the
      // failing subList(0, -1).
      needed = needed.subList(0, Math.max(0, needed.size() - 1));
    }
    // A current table without partitioning always needs them; current values beyond those needed
    // are ignored.
    return current == null || !current.getValues().containsAll(needed);
  }

  /**
   * An expression or condition without case, blanks, quotes, brackets and the casts the database
   * adds, so that the stored form equals the written one.
   */
  public static String normalize(String expression) {
    // Null becomes an empty string, so two null expressions compare equal.
    if (expression == null) {
      return "";
    }
    // Casts are stripped while blanks still part the words, which is why CASTS lists the
    // multi-word types: \w+ alone would leave "varying" of "::character varying". Example:
    // "(c_num)::text > 0" loses "::text", then its brackets and blanks, giving "C_NUM>0", the same
    // as "c_num > 0".
    return IGNORED.matcher(CASTS.matcher(expression).replaceAll("")).replaceAll("").toUpperCase();
  }
}
