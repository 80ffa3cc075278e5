/*
 * Implements Platform for PostgreSQL in two directions. readModelFromDatabase runs five catalog
 * queries for one schema in a fixed order (tables, columns, indexes, constraints, partitions) and
 * links each row to its table through the relation oid kept in a map, so every later query depends
 * on the tables read first. getChangeSql picks the SQL by the change's type, building statements
 * with helpers that quote names and end each statement with a semicolon and line separator.
 * Partition children are both recognised and created by the naming rule table#value.
 */
package org.apache.ddlutils.platform.postgresql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.ddlutils.Platform;
import org.apache.ddlutils.alteration.AddCheckConstraintChange;
import org.apache.ddlutils.alteration.AddColumnChange;
import org.apache.ddlutils.alteration.AddForeignKeyChange;
import org.apache.ddlutils.alteration.AddIndexChange;
import org.apache.ddlutils.alteration.AddViewDdlChange;
import org.apache.ddlutils.alteration.ColumnDefinitionChange;
import org.apache.ddlutils.alteration.CreateDDLChange;
import org.apache.ddlutils.alteration.CreateTablePartitionsChange;
import org.apache.ddlutils.alteration.ModelChange;
import org.apache.ddlutils.alteration.PostponedAddIndexChange;
import org.apache.ddlutils.alteration.PostponedColumnChange;
import org.apache.ddlutils.alteration.RemoveCheckConstraintChangeBase;
import org.apache.ddlutils.alteration.RemoveColumnChange;
import org.apache.ddlutils.alteration.RemoveForeignKeyChange;
import org.apache.ddlutils.alteration.RemoveIndexChange;
import org.apache.ddlutils.alteration.RemoveViewDdlChange;
import org.apache.ddlutils.alteration.UpdateCheckConstraintChange;
import org.apache.ddlutils.alteration.UpdateIndexChange;
import org.apache.ddlutils.model.CheckConstraint;
import org.apache.ddlutils.model.Column;
import org.apache.ddlutils.model.Database;
import org.apache.ddlutils.model.ForeignKey;
import org.apache.ddlutils.model.Index;
import org.apache.ddlutils.model.IndexColumn;
import org.apache.ddlutils.model.NonUniqueIndex;
import org.apache.ddlutils.model.PartitioningInfo;
import org.apache.ddlutils.model.PartitioningInfo.PartitionType;
import org.apache.ddlutils.model.Reference;
import org.apache.ddlutils.model.Table;
import org.apache.ddlutils.model.UniqueIndex;
import org.apache.ddlutils.util.Constants;

/**
 * PostgreSQL: the model of a schema read from pg_catalog, and the SQL of each change.
 */
public class PostgreSqlPlatform implements Platform {

  private static final String NL = Constants.LINE_SEPARATOR;

  /**
   * Ordinary ('r') and partitioned ('p') tables of the schema, partitions themselves left out;
   * partstrat is null for an unpartitioned table, and the subquery gives the name of the first
   * partition key column.
   */
  private static final String TABLES = "select c.oid, c.relname, pt.partstrat,"
    + " (select a.attname from pg_attribute a where a.attrelid = c.oid and a.attnum = pt.partattrs[0])"
    + " from pg_class c join pg_namespace n on n.oid = c.relnamespace"
    + " left join pg_partitioned_table pt on pt.partrelid = c.oid"
    + " where n.nspname = ? and c.relkind in ('r', 'p') and not c.relispartition order by c.relname";

  /**
   * One row per live user column (attnum above 0, not dropped) in position order: the type text
   * from format_type such as "numeric(38,0)", the not-null flag, the default expression, and
   * whether the column is in the primary key constraint.
   */
  private static final String COLUMNS = "select a.attrelid, a.attname, format_type(a.atttypid, a.atttypmod),"
    + " a.attnotnull, pg_get_expr(d.adbin, d.adrelid), exists (select 1 from pg_constraint p"
    + " where p.conrelid = a.attrelid and p.contype = 'p' and a.attnum = any (p.conkey))"
    + " from pg_attribute a join pg_class c on c.oid = a.attrelid join pg_namespace n on n.oid = c.relnamespace"
    + " left join pg_attrdef d on d.adrelid = a.attrelid and d.adnum = a.attnum"
    + " where n.nspname = ? and c.relkind in ('r', 'p') and a.attnum > 0 and not a.attisdropped"
    + " order by a.attrelid, a.attnum";

  /**
   * One row per key column of each index, through generate_series over indnkeyatts, so INCLUDE
   * columns are not read. Primary keys and indexes behind unique or exclusion constraints are left
   * out. pg_get_indexdef with a column number gives that column's text, a name or an expression,
   * and bit 1 of indoption marks DESC.
   */
  private static final String INDEXES = "select i.indrelid, ic.relname, i.indisunique,"
    + " pg_get_indexdef(i.indexrelid, k.n, true), (i.indoption[k.n - 1] & 1) = 1"
    + " from pg_index i join pg_class ic on ic.oid = i.indexrelid join pg_namespace n on n.oid = ic.relnamespace"
    + " cross join generate_series(1, i.indnkeyatts) k(n)"
    + " where n.nspname = ? and not i.indisprimary and not exists (select 1 from pg_constraint c"
    + " where c.conindid = i.indexrelid and c.contype in ('u', 'x')) order by i.indrelid, ic.relname, k.n";

  /**
   * Foreign key ('f') and check ('c') constraints with their definition text, validated flag,
   * referenced table, and the local and referenced column names joined with commas in key order.
   */
  private static final String CONSTRAINTS = "select c.conrelid, c.conname, c.contype, pg_get_constraintdef(c.oid, true),"
    + " c.convalidated, f.relname,"
    + " (select string_agg(a.attname, ',' order by k.o) from unnest(c.conkey) with ordinality k(att, o)"
    + " join pg_attribute a on a.attrelid = c.conrelid and a.attnum = k.att),"
    + " (select string_agg(a.attname, ',' order by k.o) from unnest(c.confkey) with ordinality k(att, o)"
    + " join pg_attribute a on a.attrelid = c.confrelid and a.attnum = k.att)"
    + " from pg_constraint c join pg_namespace n on n.oid = c.connamespace left join pg_class f on f.oid = c.confrelid"
    + " where n.nspname = ? and c.contype in ('f', 'c') order by c.conrelid, c.conname";

  /**
   * Child partitions in the schema with their parent's oid, which links each one to a table read
   * earlier.
   */
  private static final String PARTITIONS = "select i.inhparent, c.relname from pg_inherits i"
    + " join pg_class c on c.oid = i.inhrelid join pg_namespace n on n.oid = c.relnamespace"
    + " where n.nspname = ? and c.relispartition order by c.relname";

  /**
   * Keys are format_type names with the modifier removed; an unmapped name becomes Types.OTHER.
   * Both text and character varying map to VARCHAR.
   */
  private static final Map<String, Integer> TYPES = Map.ofEntries(Map.entry("character varying", Types.VARCHAR),
    Map.entry("text", Types.VARCHAR), Map.entry("numeric", Types.NUMERIC), Map.entry("boolean", Types.BOOLEAN),
    Map.entry("date", Types.DATE), Map.entry("timestamp without time zone", Types.TIMESTAMP),
    Map.entry("timestamp with time zone", Types.TIMESTAMP_WITH_TIMEZONE), Map.entry("bytea", Types.BLOB),
    Map.entry("integer", Types.INTEGER), Map.entry("bigint", Types.BIGINT), Map.entry("smallint", Types.SMALLINT),
    Map.entry("character", Types.CHAR), Map.entry("double precision", Types.DOUBLE));

  /**
   * A name is written as it is unless it holds a character other than letters, digits and '_'.
   */
  public static String quote(String name) {
    // "order_id" stays as it is, while a name with a blank gets double quotes with inner double
    // quotes doubled. A mixed-case name like "Orders" matches \w+ and stays bare, so PostgreSQL
    // folds it to lower case.
    return name.matches("\\w+") ? name : "\"" + name.replace("\"", "\"\"") + "\"";
  }

  @Override
  public Database readModelFromDatabase(Connection connection, String schema) throws SQLException {
    Database database = new Database();
    Map<Long, Table> tables = new HashMap<>();
    // Keyed by the table's oid; the column names wait here because columns are not read yet when a
    // table row arrives.
    Map<Long, String> partitionColumns = new HashMap<>();
    query(connection, TABLES, schema, rs -> {
      Table table = new Table();
      table.setName(rs.getString(2));
      if (rs.getString(3) != null) {
        // Only 'l' gives LIST; every other strategy gives RANGE. The column stays null until the
        // columns are read, and the value list starts empty.
        table.setPartitioningInfo(new PartitioningInfo("l".equals(rs.getString(3)) ? PartitionType.LIST
          : PartitionType.RANGE, null, new ArrayList<>()));
        partitionColumns.put(rs.getLong(1), rs.getString(4));
      }
      tables.put(rs.getLong(1), table);
      database.addTable(table);
    });
    query(connection, COLUMNS, schema, rs -> {
      // Columns of relations outside the map, such as partitions, find no table and are skipped.
      Table table = tables.get(rs.getLong(1));
      if (table != null) {
        Column column = new Column();
        column.setName(rs.getString(2));
        setType(column, rs.getString(3));
        column.setRequired(rs.getBoolean(4));
        column.setDefaultValue(rs.getString(5));
        column.setPrimaryKey(rs.getBoolean(6));
        table.addColumn(column);
      }
    });
    // Each partitioning info is rebuilt with the column now found by name, ignoring case, keeping
    // type and values.
    partitionColumns.forEach((oid, name) -> {
      PartitioningInfo info = tables.get(oid).getPartitioningInfo();
      tables.get(oid).setPartitioningInfo(new PartitioningInfo(info.getType(), tables.get(oid).findColumn(name),
        info.getValues()));
    });
    query(connection, INDEXES, schema, rs -> {
      Table table = tables.get(rs.getLong(1));
      if (table != null) {
        // Rows arrive ordered by table, index name and key position, so the first row of an index
        // creates it and the following rows append its columns.
        Index index = table.findIndex(rs.getString(2));
        if (index == null) {
          index = rs.getBoolean(3) ? new UniqueIndex() : new NonUniqueIndex();
          index.setName(rs.getString(2));
          table.addIndex(index);
        }
        IndexColumn column = new IndexColumn(rs.getString(4));
        // The count so far plus one: 1 for the first key column, 2 for the second.
        column.setOrdinalPosition(index.getColumnCount() + 1);
        column.setDescending(rs.getBoolean(5));
        index.addColumn(column);
      }
    });
    // Constraints of tables outside the map reach readConstraint with null and are skipped there.
    query(connection, CONSTRAINTS, schema, rs -> readConstraint(tables.get(rs.getLong(1)), rs));
    query(connection, PARTITIONS, schema, rs -> {
      Table table = tables.get(rs.getLong(1));
      String prefix = table == null ? null : table.getName() + "#";
      // The child must belong to a partitioned table read earlier and start with the parent's name
      // and '#': "ORDERS#2024" under "ORDERS" adds "2024". Values arrive in child-name order,
      // since PARTITIONS sorts by relname.
      if (table != null && table.getPartitioningInfo() != null && rs.getString(2).startsWith(prefix)) {
        table.getPartitioningInfo().getValues().add(rs.getString(2).substring(prefix.length()));
      }
    });
    return database;
  }

  private static void readConstraint(Table table, ResultSet rs) throws SQLException {
    if (table == null) {
      return;
    }
    if ("c".equals(rs.getString(3))) {
      CheckConstraint check = new CheckConstraint();
      check.setName(rs.getString(2));
      // A definition such as "CHECK (x > 0) NOT VALID" becomes "(x > 0)"; the NOT VALID state is
      // kept in the flag set next instead.
      check.setCondition(rs.getString(4).replaceFirst("^CHECK ", "").replaceFirst(" NOT VALID$", ""));
      check.setNotValid(!rs.getBoolean(5));
      table.addCheckConstraint(check);
      return;
    }
    ForeignKey foreignKey = new ForeignKey();
    foreignKey.setName(rs.getString(2));
    foreignKey.setForeignTableName(rs.getString(6));
    // convalidated false marks the key NOT VALID in the model, which addForeignKey may write back.
    foreignKey.setNotValid(!rs.getBoolean(5));
    // The comma-joined lists are split and paired by position; local names resolve to this table's
    // Column objects, foreign names stay text.
    String[] local = rs.getString(7).split(",");
    String[] foreign = rs.getString(8).split(",");
    for (int i = 0; i < local.length; i++) {
      Reference reference = new Reference();
      reference.setLocalColumn(table.findColumn(local[i]));
      reference.setForeignColumnName(foreign[i]);
      foreignKey.addReference(reference);
    }
    table.addForeignKey(foreignKey);
  }

  /**
   * Maps a PostgreSQL type name back to its JDBC type, e.g. "numeric(38,0)" to NUMERIC with size "38,0".
   */
  private static void setType(Column column, String pgType) {
    // "numeric(38,0)" gives base "numeric", NUMERIC and size "38,0"; "timestamp(3) without time
    // zone" loses "(3)" and maps to TIMESTAMP; "integer" has no bracket and keeps a null size.
    String base = pgType.replaceAll("\\(.*?\\)", "");
    int typeCode = TYPES.getOrDefault(base, Types.OTHER);
    column.setTypeCode(typeCode);
    int open = pgType.indexOf('(');
    // Only VARCHAR, NUMERIC and CHAR keep a size, taken as the text between the first '(' and the
    // first ')'.
    if (open > 0 && (typeCode == Types.VARCHAR || typeCode == Types.NUMERIC || typeCode == Types.CHAR)) {
      column.setSize(pgType.substring(open + 1, pgType.indexOf(')')));
    }
  }

  private interface RowReader {
    void read(ResultSet rs) throws SQLException;
  }

  /**
   * Each query takes the schema as its only parameter; statement and result set are closed by
   * try-with-resources even when a reader throws.
   */
  private static void query(Connection connection, String sql, String schema, RowReader reader) throws SQLException {
    try (PreparedStatement statement = connection.prepareStatement(sql)) {
      statement.setString(1, schema);
      try (ResultSet rs = statement.executeQuery()) {
        while (rs.next()) {
          reader.read(rs);
        }
      }
    }
  }

  @Override
  public String getChangeSql(ModelChange change) {
    // The generated SQL is also stored on the change object before it is returned.
    if (change instanceof CreateDDLChange create) {
      create.setCreateTableSql(createTable(create.getNewTable()));
      return create.getCreateTableSql();
    } else if (change instanceof AddColumnChange add) {
      return alterTable(add.getTable(), "ADD COLUMN " + columnDefinition(add.getColumn()));
    } else if (change instanceof ColumnDefinitionChange definition) {
      return alterColumn(definition);
    } else if (change instanceof RemoveColumnChange remove) {
      return alterTable(remove.getTable(), "DROP COLUMN IF EXISTS " + quote(remove.getColumn().getName()));
    } else if (change instanceof AddForeignKeyChange add) {
      return addForeignKey(add.getTable(), add.getForeignKey());
    } else if (change instanceof RemoveForeignKeyChange remove) {
      return dropConstraint(remove.getTable(), remove.getForeignKey().getName());
    } else if (change instanceof UpdateCheckConstraintChange update) {
      // An updated check is dropped and added again, two statements in one string.
      return dropConstraint(update.getTable(), update.getConstraint().getName())
        + addCheck(update.getTable(), update.getConstraint());
    } else if (change instanceof RemoveCheckConstraintChangeBase remove) {
      return dropConstraint(remove.getTable(), remove.getConstraint().getName());
    } else if (change instanceof AddCheckConstraintChange add) {
      return addCheck(add.getTable(), add.getConstraint());
    } else if (change instanceof UpdateIndexChange update) {
      // An updated index is dropped and created again, two statements in one string.
      return dropIndex(update.getIndex()) + createIndex(update.getTable(), update.getIndex());
    } else if (change instanceof RemoveIndexChange remove) {
      return dropIndex(remove.getIndex());
    } else if (change instanceof AddIndexChange add) {
      return createIndex(add.getTable(), add.getNewIndex());
    } else if (change instanceof PostponedAddIndexChange add) {
      return createIndex(add.getTable(), add.getIndex());
    } else if (change instanceof PostponedColumnChange postponed) {
      // A postponed column change only sets NOT NULL here.
      return alterTable(postponed.getTable(), "ALTER COLUMN " + quote(postponed.getColumn().getName()) + " SET NOT NULL");
    } else if (change instanceof AddViewDdlChange add) {
      // The view's stored DDL is returned as it is, for adding as for removing.
      return add.getNewViewDdl().getDdl();
    } else if (change instanceof RemoveViewDdlChange remove) {
      return remove.getNewViewDdl().getDdl();
    } else if (change instanceof CreateTablePartitionsChange partitions) {
      return createPartitions(partitions.getTable());
    }
    // Any other change gives an empty string, meaning no statements.
    return "";
  }

  private String createTable(Table table) {
    StringBuilder sql = new StringBuilder();
    // Sequences come first, so the nextval defaults in the column list refer to sequences that
    // exist.
    table.getColumns().stream().filter(c -> c.isAutoIncrement() && c.getAutoIncrementSeq() != null)
      .forEach(c -> sql.append("CREATE SEQUENCE IF NOT EXISTS ").append(quote(c.getAutoIncrementSeq())).append(";").append(NL));
    sql.append("CREATE TABLE ").append(quote(table.getName())).append(" (").append(NL);
    // Each column line is indented two spaces; lines are joined with a comma and the line
    // separator.
    sql.append(table.getColumns().stream().map(c -> "  " + columnDefinition(c)).collect(Collectors.joining("," + NL)));
    List<String> keys = new ArrayList<>();
    for (Column column : table.getPrimaryKeyColumns()) {
      keys.add(quote(column.getName()));
    }
    PartitioningInfo partitioning = table.getPartitioningInfo();
    // PostgreSQL wants the partition column in the primary key of a partitioned table.
    if (partitioning != null && !keys.isEmpty() && !partitioning.getColumn().isPrimaryKey()) {
      // Key (ID) on a table partitioned by REGION becomes PRIMARY KEY (ID, REGION); a table
      // without key columns gets none added.
      keys.add(quote(partitioning.getColumn().getName()));
    }
    if (!keys.isEmpty()) {
      // Named "PK_" plus the table name, e.g. "PK_orders", quoted only when the name needs it.
      sql.append(",").append(NL).append("  CONSTRAINT ").append(quote("PK_" + table.getName()))
        .append(" PRIMARY KEY (").append(String.join(", ", keys)).append(")");
    }
    sql.append(NL).append(")");
    if (partitioning != null) {
      sql.append(" PARTITION BY ").append(partitioning.getType()).append(" (")
        .append(quote(partitioning.getColumn().getName())).append(")");
    }
    return sql.append(";").append(NL).toString();
  }

  private String columnDefinition(Column column) {
    StringBuilder sql = new StringBuilder(quote(column.getName())).append(" ").append(getSqlType(column));
    // A sequence wins over a stored default: sequence "ORDERS_SEQ" gives DEFAULT
    // nextval('ORDERS_SEQ').
    if (column.isAutoIncrement() && column.getAutoIncrementSeq() != null) {
      sql.append(" DEFAULT nextval('").append(quote(column.getAutoIncrementSeq())).append("')");
    } else if (column.getDefaultValue() != null) {
      sql.append(" DEFAULT ").append(column.getDefaultValue());
    }
    // NOT NULL always goes last, after any default.
    return sql.append(column.isRequired() ? " NOT NULL" : "").toString();
  }

  public static String getSqlType(Column column) {
    switch (column.getTypeCode()) {
      case Types.VARCHAR:
      case Types.NUMERIC:
        // "38,0" gives NUMERIC(38,0) and a null size gives plain NUMERIC; BLOB becomes bytea, and
        // every other type uses its JDBC name.
        return column.getSize() == null ? column.getType() : column.getType() + "(" + column.getSize() + ")";
      case Types.BLOB:
        return "bytea";
      default:
        return column.getType();
    }
  }

  private String alterColumn(ColumnDefinitionChange change) {
    Column current = change.getCurrentColumn();
    Column column = change.getColumn();
    String name = "ALTER COLUMN " + quote(column.getName());
    List<String> actions = new ArrayList<>();
    String type = getSqlType(column);
    // Types are compared as generated SQL text, so VARCHAR(20) to VARCHAR(30) yields TYPE
    // VARCHAR(30) USING the column cast to VARCHAR(30).
    if (!type.equals(getSqlType(current))) {
      actions.add(name + " TYPE " + type + " USING " + quote(column.getName()) + "::" + type);
    }
    if (current.isRequired() != column.isRequired()) {
      actions.add(name + (column.isRequired() ? " SET NOT NULL" : " DROP NOT NULL"));
    }
    // A new or changed default is set; a removed default is dropped unless the column is
    // auto-increment, whose nextval default stays.
    if (column.getDefaultValue() != null && !column.getDefaultValue().equals(current.getDefaultValue())) {
      actions.add(name + " SET DEFAULT " + column.getDefaultValue());
    } else if (column.getDefaultValue() == null && current.getDefaultValue() != null && !column.isAutoIncrement()) {
      actions.add(name + " DROP DEFAULT");
    }
    // All actions go into one ALTER TABLE separated by commas; with no actions the result is
    // empty, so an unchanged definition emits nothing.
    return actions.isEmpty() ? "" : alterTable(change.getTable(), String.join("," + NL + "  ", actions));
  }

  private String alterTable(Table table, String action) {
    return "ALTER TABLE " + quote(table.getName()) + " " + action + ";" + NL;
  }

  /**
   * PostgreSQL refuses a NOT VALID foreign key on a partitioned table, so there it is validated.
   */
  private String addForeignKey(Table table, ForeignKey foreignKey) {
    // Both lists follow the order of references, so position i of the local list pairs with
    // position i of the foreign list.
    String local = foreignKey.getReferences().stream().map(r -> quote(r.getLocalColumn().getName()))
      .collect(Collectors.joining(", "));
    String foreign = foreignKey.getReferences().stream().map(r -> quote(r.getForeignColumnName()))
      .collect(Collectors.joining(", "));
    return alterTable(table, "ADD CONSTRAINT " + quote(foreignKey.getName()) + " FOREIGN KEY (" + local
      + ") REFERENCES " + quote(foreignKey.getForeignTableName()) + " (" + foreign + ")"
      + (foreignKey.isNotValid() && table.getPartitioningInfo() == null ? " NOT VALID" : ""));
  }

  private String addCheck(Table table, CheckConstraint check) {
    // The condition gets one more pair of brackets; the doubled brackets this leaves in the stored
    // form are removed by normalize when comparing.
    return alterTable(table, "ADD CONSTRAINT " + quote(check.getName()) + " CHECK (" + check.getCondition() + ")"
      + (check.isNotValid() ? " NOT VALID" : ""));
  }

  private String dropConstraint(Table table, String name) {
    // IF EXISTS lets the drop pass when the constraint is already gone.
    return alterTable(table, "DROP CONSTRAINT IF EXISTS " + quote(name));
  }

  private String dropIndex(Index index) {
    // IF EXISTS lets the drop pass when the index is already gone; only the index name is given,
    // not the table.
    return "DROP INDEX IF EXISTS " + quote(index.getName()) + ";" + NL;
  }

  private String createIndex(Table table, Index index) {
    // Entries go in unquoted, so an expression entry such as lower(name) is written as it stands;
    // DESC is added per column.
    String columns = index.getColumns().stream().map(c -> c.getName() + (c.isDescending() ? " DESC" : ""))
      .collect(Collectors.joining(", "));
    return "CREATE " + (index.isUnique() ? "UNIQUE " : "") + "INDEX " + quote(index.getName()) + " ON "
      + quote(table.getName()) + " (" + columns + ")" + getIndexOptions(index) + ";" + NL;
  }

  /**
   * What follows the column list of a new index; nothing before PostgreSQL 15.
   */
  protected String getIndexOptions(Index index) {
    return "";
  }

  /**
   * One partition per LIST value, or one per pair of successive RANGE values, each named
   * "<table>#<VALUE>" and made only when missing.
   */
  private String createPartitions(Table table) {
    PartitioningInfo partitioning = table.getPartitioningInfo();
    List<String> values = partitioning.getValues();
    StringBuilder sql = new StringBuilder();
    boolean isList = partitioning.getType() == PartitionType.LIST;
    // LIST [A, B] gives partitions IN ('A') and IN ('B'); RANGE [2023, 2024, 2025] gives FROM
    // ('2023') TO ('2024') and FROM ('2024') TO ('2025'). An empty RANGE list gives a bound of -1
    // and no statements.
    for (int i = 0; i < (isList ? values.size() : values.size() - 1); i++) {
      // The child name holds '#', so quote always wraps it in double quotes.
      sql.append("CREATE TABLE IF NOT EXISTS ").append(quote(table.getName() + "#" + values.get(i)))
        .append(" PARTITION OF ").append(quote(table.getName())).append(" FOR VALUES ")
        .append(isList ? "IN (" + literal(values.get(i)) + ")"
          : "FROM (" + literal(values.get(i)) + ") TO (" + literal(values.get(i + 1)) + ")")
        .append(";").append(NL);
    }
    return sql.toString();
  }

  private static String literal(String value) {
    // Single quotes are doubled, so it's becomes 'it''s'.
    return "'" + value.replace("'", "''") + "'";
  }
}
