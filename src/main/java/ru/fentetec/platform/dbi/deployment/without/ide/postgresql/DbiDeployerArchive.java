/*
 * Compares the schema with a model built from the archive's class mappings and deploys the
 * difference in ordered script groups. deploy reads the pck and the archive, then reads the
 * current model and builds the desired one in two passes over the classes. It filters the
 * comparator's changes with isKept, rewrites each with toDeployedChanges, and hands them to
 * deployChanges. deployChanges runs them grouped by kind: view drops, tables, foreign keys,
 * indexes, check constraints, partitions, nested tables, view adds, archive tables, C2O views and
 * postponed actions, with the view, nested and archive steps only in archive jobs. The class and
 * table maps are filled once per run and shared by the build and deploy steps.
 */
package ru.fentetec.platform.dbi.deployment.without.ide.postgresql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BiFunction;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.ddlutils.DBIConstraintException;
import org.apache.ddlutils.DBIElementException;
import org.apache.ddlutils.DBIIndexesException;
import org.apache.ddlutils.DBINestedTableException;
import org.apache.ddlutils.DBITbpException;
import org.apache.ddlutils.DBIViewException;
import org.apache.ddlutils.alteration.AddColumnChange;
import org.apache.ddlutils.alteration.AddIndexChange;
import org.apache.ddlutils.alteration.AddViewDdlChange;
import org.apache.ddlutils.alteration.ColumnDefinitionChange;
import org.apache.ddlutils.alteration.CreateDDLChange;
import org.apache.ddlutils.alteration.CreateTablePartitionsChange;
import org.apache.ddlutils.alteration.ICheckConstraintChange;
import org.apache.ddlutils.alteration.IColumnChange;
import org.apache.ddlutils.alteration.IForeignKeyChange;
import org.apache.ddlutils.alteration.IIndexChange;
import org.apache.ddlutils.alteration.ModelChange;
import org.apache.ddlutils.alteration.ModelComparator;
import org.apache.ddlutils.alteration.PostponedAddIndexChange;
import org.apache.ddlutils.alteration.PostponedChange;
import org.apache.ddlutils.alteration.PostponedColumnChange;
import org.apache.ddlutils.alteration.RemoveCheckConstraintChange;
import org.apache.ddlutils.alteration.RemoveColumnChange;
import org.apache.ddlutils.alteration.RemoveForeignKeyChange;
import org.apache.ddlutils.alteration.RemoveIndexChange;
import org.apache.ddlutils.alteration.RemoveViewDdlChange;
import org.apache.ddlutils.alteration.SkippedCheckConstraintChange;
import org.apache.ddlutils.alteration.SkippedIndexChange;
import org.apache.ddlutils.alteration.TableChangeImplBase;
import org.apache.ddlutils.alteration.UpdateCheckConstraintChange;
import org.apache.ddlutils.alteration.UpdateIndexChange;
import org.apache.ddlutils.model.CheckConstraint;
import org.apache.ddlutils.model.Column;
import org.apache.ddlutils.model.Database;
import org.apache.ddlutils.model.DelayedActionsType;
import org.apache.ddlutils.model.PartitioningInfo;
import org.apache.ddlutils.model.PartitioningInfo.PartitionType;
import org.apache.ddlutils.model.Table;
import org.apache.ddlutils.model.TypeIndex;
import org.apache.ddlutils.model.ViewDdl;
import org.apache.ddlutils.pck.ElementPck;
import org.apache.ddlutils.pck.PckObject;
import org.apache.ddlutils.platform.postgresql.PostgreSqlPlatform;

import ru.fentetec.platform.dbi.deployment.without.ide.Messages;
import ru.fentetec.platform.dbi.deployment.without.ide.jaxb.ClassConstraint;
import ru.fentetec.platform.dbi.deployment.without.ide.jaxb.ClassNestedTable;
import ru.fentetec.platform.dbi.deployment.without.ide.jaxb.ClassPartProfile;
import ru.fentetec.platform.dbi.deployment.without.ide.jaxb.ColumnElement;
import ru.fentetec.platform.dbi.deployment.without.ide.jaxb.HibernateClass;
import ru.fentetec.platform.dbi.deployment.without.ide.postgresql.archive.ArchiveTableDeployer;
import ru.fentetec.platform.dbi.deployment.without.ide.postgresql.index.IndexDelpoyer;
import ru.fentetec.platform.dbi.deployment.without.ide.postgresql.utils.DeployerUtils;
import ru.fentetec.platform.dbi.deployment.without.ide.postgresql.utils.DeployerUtils.ModelColumnType;
import ru.fentetec.platform.dbi.deployment.without.ide.utils.ConnectType;
import ru.fentetec.platform.dbi.deployment.without.ide.utils.ValidateConstraints;
import ru.fentetec.platform.dbi.deployment.without.ide.view.c2o.ViewC2ODeployer;
import ru.fentetec.platform.dbi.deployment.without.ide.view.targetsql.ViewDeployer;
import ru.fentetec.platform.dbi.deployment.without.ide.view.targetsql.ViewOrderCalculator;

/**
 * The deploy: builds a table for each class of the archive, compares them with the schema and
 * applies or writes every change but removes.
 */
public class DbiDeployerArchive extends AbstractBaseDbiDeployer {

  /**
   * Stripped from class names to form the keys of resolvedMappings.
   */
  private static final String ORM_PACKAGE = "ru.fentetec.platform.business.orm.";
  /**
   * Columns recorded in systemColumns, which decides the delayed action group when making a column
   * required is postponed.
   */
  private static final Set<ModelColumnType> SYSTEM_COLUMNS = EnumSet.of(ModelColumnType.ID, ModelColumnType.KEY,
    ModelColumnType.CLASS_ID, ModelColumnType.VERSION);
  /**
   * The only columns added in the first, keys-only build pass.
   */
  private static final Set<ModelColumnType> KEY_COLUMNS = EnumSet.of(ModelColumnType.ID, ModelColumnType.KEY);
  /**
   * Inserts one delayed action unless a row with the same ddl exists whose execute_success is not
   * 1. The ddl is bound twice, once as the value and once for the check.
   */
  private static final String INSERT_DELAYED_ACTION = "insert into \"Z#DBI_DELAYED_ACTIONS\""
    + " (action_group, action_type, class_id, column_qual, index_name, ddl) select ?, ?, ?, ?, ?, ? where not exists"
    + " (select 1 from \"Z#DBI_DELAYED_ACTIONS\" where ddl = ? and execute_success is distinct from 1)";

  private boolean identifiersWithoutPrecision;
  private boolean skipExistsUserIndexConstraints;
  private List<ValidateConstraints> validateConstraints;

  protected final IndexDelpoyer indexDeployer = new IndexDelpoyer();
  protected final ViewDeployer viewDeployer = new ViewDeployer();
  protected final ViewC2ODeployer viewC2ODeployer = new ViewC2ODeployer();
  /**
   * Maps a class id to its pck entry. It stays empty without a pck, and then isDeployed admits
   * every class that is not temporary.
   */
  protected final Map<String, PckObject> infoFromPck = new HashMap<>();
  /** Every class of the archive, parents before subclasses. */
  protected final List<HibernateClass> classes = new ArrayList<>();
  /** By class name without the package, upper case. */
  protected final Map<String, HibernateClass> resolvedMappings = new HashMap<>();
  /** Every class, subclasses too, by table name without quotes, upper case. */
  protected final Map<String, HibernateClass> mappingsOneLevel = new LinkedHashMap<>();
  /** The built tables by upper-case name. */
  protected final Map<String, Table> tables = new LinkedHashMap<>();
  /** TABLE.COLUMN of the ID, KEY, CLASS_ID and VERSION columns. */
  private final Set<String> systemColumns = new HashSet<>();
  /**
   * Remembers per table name whether the table had rows, so each table is queried at most once per
   * run.
   */
  private final Map<String, Boolean> tablesWithRows = new HashMap<>();
  protected ArchiveTableDeployer archiveTableDeployer;
  protected Database currentModel;

  public void setIdentifiersWithoutPrecision(boolean identifiersWithoutPrecision) {
    this.identifiersWithoutPrecision = identifiersWithoutPrecision;
  }

  public void setSkipExistsUserIndexConstraints(boolean skipExistsUserIndexConstraints) {
    this.skipExistsUserIndexConstraints = skipExistsUserIndexConstraints;
  }

  public void setPostponed(boolean postponed) {
    actionMode.setPostponedMode(postponed);
  }

  public void setValidateConstraints(List<ValidateConstraints> validateConstraints) {
    this.validateConstraints = validateConstraints;
  }

  @Override
  protected void deploy(Connection connection) throws Exception {
    // The order matters. The archive fills the class maps and the pck entries, and the current
    // model must exist before the build, since every column's deploy info is built with it.
    readArchive();
    currentModel = platform.readModelFromDatabase(connection, schema);
    // Both must exist before buildModel: buildTable puts the C2O view data into each column's info
    // and records archive info through the archive deployer.
    viewC2ODeployer.init(schema, actionMode.isPckMode(), this);
    archiveTableDeployer = new ArchiveTableDeployer(mappingsOneLevel, infoFromPck);
    Database desired = buildModel(this::isDeployed);
    // Counts the foreign keys of the deployed tables; buildTable adds check constraints to the
    // same count.
    desired.getTables().forEach(table -> countConstraints += table.getForeignKeys().size());
    // One kept change can become two. A postponed required column, for example, becomes the
    // nullable add plus a PostponedColumnChange that sets NOT NULL later.
    List<ModelChange> changes = new ModelComparator().compare(currentModel, desired).stream().filter(this::isKept)
      .flatMap(change -> toDeployedChanges(connection, change).stream()).collect(Collectors.toList());
    deployChanges(connection, createScriptsDeployer(connection), desired, changes);
    countIndexes = indexDeployer.getCountIndexes(infoFromPck, mappingsOneLevel);
    countViewDdl = viewDeployer.getCountViewDdl(infoFromPck, mappingsOneLevel);
  }

  /**
   * Reads the pck, when one is given, and the archive's mappings, indexes and views.
   */
  protected void readArchive() throws Exception {
    readPckClassIds().forEach(classId -> infoFromPck.put(classId, new PckObject()));
    classes.addAll(readClasses());
    for (HibernateClass hibernateClass : classes) {
      // The prefix is removed before upper-casing, so ru.fentetec.platform.business.orm.Account is
      // keyed ACCOUNT. Names outside that package keep their package.
      resolvedMappings.put(hibernateClass.getName().replace(ORM_PACKAGE, "").toUpperCase(), hibernateClass);
      // putIfAbsent keeps the first class for each table. Parents come before their subclasses, so
      // a shared table maps to the parent.
      mappingsOneLevel.putIfAbsent(getTableName(hibernateClass).toUpperCase(), hibernateClass);
    }
    indexDeployer.fillIndexes(fileWorker);
    viewDeployer.fillViewDdl(fileWorker);
    // Each pck class gets the names of its archive indexes and views. markDeployed flags them when
    // their scripts succeed.
    infoFromPck.forEach((classId, pckObject) -> {
      fileWorker.getAllIndexes().getOrDefault(classId, Set.of())
        .forEach(index -> pckObject.getIndexes().add(new ElementPck(index.getName())));
      fileWorker.getAllViewDdl().getOrDefault(classId, new TreeSet<>())
        .forEach(view -> pckObject.getView().add(new ElementPck(view.getName())));
    });
  }

  /**
   * The table of a class; a subclass without a table of its own shares its parent's.
   */
  protected static String getTableName(HibernateClass hibernateClass) {
    // Climbs the parent chain to the first class that has a table or has no parent.
    return hibernateClass.getTable() != null || hibernateClass.getParentClass() == null
      ? DeployerUtils.getTableName(hibernateClass.getTable()) : getTableName(hibernateClass.getParentClass());
  }

  /**
   * The deploy leaves out temporary classes and, with a pck, the classes it does not name.
   */
  protected boolean isDeployed(HibernateClass hibernateClass) {
    return !hibernateClass.isTemp() && (infoFromPck.isEmpty() || infoFromPck.containsKey(hibernateClass.getClassId()));
  }

  /**
   * Builds a table for every class, parents before subclasses; the keys of all classes come first,
   * so that a reference takes the key type of the class it refers to whatever the order of the
   * files. The model holds the tables of the classes the job deploys.
   */
  protected Database buildModel(Predicate<HibernateClass> inModel) {
    Database desired = new Database();
    // The first pass passes no model, which buildTable takes as keys only. The second pass adds
    // each table to the model when inModel accepts its class.
    classes.forEach(hibernateClass -> buildTable(hibernateClass, null, false));
    classes.forEach(hibernateClass -> buildTable(hibernateClass, desired, inModel.test(hibernateClass)));
    return desired;
  }

  /**
   * Without a model only the ID and KEY columns are added.
   */
  private void buildTable(HibernateClass hibernateClass, Database desired, boolean inModel) {
    String tableName = getTableName(hibernateClass);
    // Tables are shared by classes with the same table name and across both passes, so a subclass
    // without its own table adds its columns to its parent's table.
    Table table = tables.get(tableName.toUpperCase());
    if (table == null) {
      table = new Table();
      table.setName(tableName);
      table.setClassId(hibernateClass.getClassId());
      tables.put(tableName.toUpperCase(), table);
    }
    // The first class accepted for a table adds it to the model. A parent and a subclass on one
    // table therefore count as one hbm.
    if (inModel && desired.findTable(tableName) == null) {
      desired.addTable(table);
      countHbm++;
    }
    // Built per class and per pass. It carries the tables built so far, which lets a reference
    // column take the type of its target's key.
    StorageDeployInfoForColumn info = new StorageDeployInfoForColumn(hibernateClass, currentModel, resolvedMappings,
      tables, identifiersWithoutPrecision, genDateTimeJava, validateConstraints, viewC2ODeployer.getDataViewC2O());
    List<ColumnElement> elements = new ArrayList<>();
    // Composite key columns come before the ordinary columns.
    if (hibernateClass.getCompositeId() != null) {
      elements.addAll(hibernateClass.getCompositeId().getColumns());
    }
    elements.addAll(hibernateClass.getColumns());
    boolean keysOnly = desired == null;
    for (ColumnElement element : elements) {
      if (keysOnly && !KEY_COLUMNS.contains(element.getModelColumnType())) {
        continue;
      }
      element.setInfoForDeploy(info);
      try {
        element.addColumn(table);
      } catch (RuntimeException e) {
        // A key that fails here fails again when the whole class is built, which reports it once.
        if (!keysOnly) {
          // The error is filed under the table name, so a distinct count groups these errors per
          // table.
          errors.add(new DBITbpException(String.format(Messages.getString("ColumnNotAddedToTable"), table.getName(),
            e.getMessage()), table.getName()));
        }
      }
      if (keysOnly) {
        continue;
      }
      if (SYSTEM_COLUMNS.contains(element.getModelColumnType())) {
        // An element without a column name is recorded as CLASS_ID, so table T gives T.CLASS_ID.
        // The key has the same TABLE.COLUMN form that toDeployedChanges looks up.
        systemColumns.add((tableName + "." + (element.getColumn() == null ? "CLASS_ID" : element.getColumn())).toUpperCase());
      }
      // Archive info is saved only in the full pass, so once per element.
      archiveTableDeployer.saveArchiveInfo(element, hibernateClass);
    }
    if (keysOnly) {
      return;
    }
    // Indexes, views, check constraints and partitioning come after all the columns of the class.
    // The partition column below is looked up in the table by name.
    indexDeployer.saveInfoIndexes(hibernateClass, table, platform, errors);
    viewDeployer.saveViewsDdl(hibernateClass, table);
    for (ClassConstraint constraint : fileWorker.getAllConstraints().getOrDefault(hibernateClass.getClassId(), List.of())) {
      CheckConstraint check = new CheckConstraint();
      check.setName(constraint.getName());
      check.setCondition(constraint.getCondition());
      check.setNotValid(info.isConstraintNotValid(ValidateConstraints.CHECK));
      table.addCheckConstraint(check);
      // Checks are added to every built table but counted only for classes in the model.
      countConstraints += inModel ? 1 : 0;
    }
    if (hibernateClass.getProfileId() != null) {
      ClassPartProfile profile = fileWorker.getAllPartProfiles().get(hibernateClass.getProfileId());
      // A missing profile and a profile whose column is not in the table give the same error and
      // leave the table unpartitioned.
      Column column = profile == null ? null : table.findColumn(profile.getColumn());
      if (column == null) {
        errors.add(new DBITbpException("Профиль секционирования " + hibernateClass.getProfileId()
          + " не применим к " + table.getName(), table.getName()));
      } else {
        table.setPartitioningInfo(new PartitioningInfo(PartitionType.get(profile.getType()), column, profile.getValues()));
      }
    }
  }

  /**
   * Pure removes: an update of an index or check constraint is its drop and its add.
   */
  protected static boolean isRemove(ModelChange change) {
    // UpdateIndexChange is a kind of RemoveIndexChange but does not count as a remove here. The
    // deploy therefore keeps it and the clean leaves it out.
    return change instanceof RemoveColumnChange || change instanceof RemoveForeignKeyChange
      || (change instanceof RemoveIndexChange && !(change instanceof UpdateIndexChange))
      || (change instanceof RemoveCheckConstraintChange && !(change instanceof UpdateCheckConstraintChange));
  }

  /**
   * The deploy keeps every change but removes.
   */
  protected boolean isKept(ModelChange change) {
    return !isRemove(change);
  }

  /**
   * Views, nested tables, archive tables and C2O views belong to the archive's jobs.
   */
  protected boolean isArchiveJob() {
    // Subclasses that return false run only the table, key, index, constraint, partition and
    // postponed steps.
    return true;
  }

  /**
   * Skipped updates with -skip-exists-indexes-constraints (not with a pck), postponed adds with
   * -postponed: a required column added to a table with rows, or one that becomes required there,
   * is left nullable.
   */
  private List<ModelChange> toDeployedChanges(Connection connection, ModelChange change) {
    // Skipping applies only without a pck. The skipped change replaces the update and is later
    // logged instead of run.
    if (skipExistsUserIndexConstraints && !actionMode.isPckMode()) {
      // Only user indexes are skipped; other index updates still run.
      if (change instanceof UpdateIndexChange && TypeIndex.isUserIndex(((UpdateIndexChange) change).getIndex())) {
        return List.of(new SkippedIndexChange(((UpdateIndexChange) change).getTable(), ((UpdateIndexChange) change).getIndex()));
      }
      if (change instanceof UpdateCheckConstraintChange) {
        UpdateCheckConstraintChange update = (UpdateCheckConstraintChange) change;
        return List.of(new SkippedCheckConstraintChange(update.getTable(), update.getConstraint()));
      }
    }
    // && binds tighter than ||. The test is therefore an added column, or a definition change of a
    // column that is nullable now.
    if (actionMode.isPostponedMode() && (change instanceof AddColumnChange || change instanceof ColumnDefinitionChange
      && !((ColumnDefinitionChange) change).getCurrentColumn().isRequired())) {
      TableChangeImplBase columnChange = (TableChangeImplBase) change;
      Column column = ((IColumnChange) change).getColumn();
      // Postponed only when the column must become required and its table has rows. A NOT NULL
      // column added to an empty table is deployed as it is.
      if (column.isRequired() && hasRows(connection, columnChange.getTable())) {
        // System columns recorded in buildTable get the fill-system-columns group; all other
        // columns get the create-restrictions group.
        boolean system = systemColumns.contains((columnChange.getChangedTable() + "." + column.getName()).toUpperCase());
        // The change's own column is altered in place, so the column is deployed nullable and the
        // following PostponedColumnChange carries SET_NOT_NULL.
        column.setRequired(false);
        return List.of(change, new PostponedColumnChange(columnChange.getTable(), column.getName(), column,
          system ? DelayedActionsType.FillSystemColumns.SET_NOT_NULL : DelayedActionsType.CreateRestrictions.SET_NOT_NULL,
          false));
      }
    }
    // Only indexes on tables that already exist are postponed; an index on a new table is created
    // in the normal step.
    if (actionMode.isPostponedMode() && change instanceof AddIndexChange
      && currentModel.findTable(((AddIndexChange) change).getChangedTable()) != null) {
      AddIndexChange add = (AddIndexChange) change;
      // The add is replaced, so the index is left out of 04_indexes and only registered as a
      // postponed action.
      return List.of(new PostponedAddIndexChange(add.getTable(), add.getNewIndex(),
        DelayedActionsType.CreateRestrictions.CREATE_INDEX, false));
    }
    return List.of(change);
  }

  private boolean hasRows(Connection connection, Table table) {
    return tablesWithRows.computeIfAbsent(table.getName(), name -> {
      try (Statement statement = connection.createStatement();
           ResultSet rs = statement.executeQuery("select exists (select 1 from " + PostgreSqlPlatform.quote(name) + ")")) {
        // An empty result or a failed query counts as no rows, and that answer is cached as well.
        return rs.next() && rs.getBoolean(1);
      } catch (SQLException e) {
        return false;
      }
    });
  }

  protected void deployChanges(Connection connection, ScriptsDeployer scripts, Database desired, List<ModelChange> changes)
    throws SQLException {
    // Each view of the desired tables gives an add and a remove change, which ViewOrderCalculator
    // puts in drop and create order.
    List<TableChangeImplBase> viewChanges = new ArrayList<>();
    for (Table table : desired.getTables()) {
      for (ViewDdl view : table.getViewDdls()) {
        viewChanges.add(new AddViewDdlChange(table, view));
        viewChanges.add(new RemoveViewDdlChange(table, view));
      }
    }
    ViewOrderCalculator viewOrder = new ViewOrderCalculator(viewChanges);
    if (isArchiveJob()) {
      // C2O views and archive views are dropped before any table step and recreated in 08_views
      // and 10_c2o_views after them.
      viewC2ODeployer.getViewDdlScripts(false, currentModel, dataSource)
        .forEach(sql -> scripts.deploy("01_drop_views", sql, "C2O", DBIViewException::new));
      viewOrder.getSortedRemoveViews().forEach(change -> scripts.deploy("01_drop_views",
        platform.getChangeSql(change), change.getNewViewDdl().getName(), DBIViewException::new));
    }
    // A CreateDDLChange or a column change that is not postponed. Postponed column changes run
    // only through registerPostponed.
    deploy(scripts, "02_tables", changes, c -> c instanceof CreateDDLChange || c instanceof IColumnChange
      && !(c instanceof PostponedColumnChange), DBITbpException::new);
    deploy(scripts, "03_foreign_keys", changes, IForeignKeyChange.class::isInstance, DBIConstraintException::new);
    // Postponed index adds are likewise left to registerPostponed.
    deploy(scripts, "04_indexes", changes, c -> c instanceof IIndexChange && !(c instanceof PostponedAddIndexChange),
      DBIIndexesException::new);
    deploy(scripts, "05_constraints", changes, ICheckConstraintChange.class::isInstance, DBIConstraintException::new);
    deploy(scripts, "06_partitions", changes, CreateTablePartitionsChange.class::isInstance, DBITbpException::new);
    if (isArchiveJob()) {
      deployNestedTables(scripts);
      for (AddViewDdlChange change : viewOrder.getSortedAddViews()) {
        // Only a view script that succeeds marks the pck view as deployed.
        if (scripts.deploy("08_views", platform.getChangeSql(change), change.getNewViewDdl().getName(),
          DBIViewException::new)) {
          markDeployed(change.getTable(), change.getNewViewDdl().getName(), false);
        }
      }
      deployArchive(connection, scripts);
      // With apply, the C2O views are built from the model read again after the table changes;
      // without apply, null is passed.
      Database model = scripts.isApply() ? platform.readModelFromDatabase(connection, schema) : null;
      viewC2ODeployer.getViewDdlScripts(true, model, dataSource)
        .forEach(sql -> scripts.deploy("10_c2o_views", sql, "C2O", DBIViewException::new));
    }
    // Runs last, also in jobs without the archive steps.
    registerPostponed(connection, scripts, changes);
  }

  private void deploy(ScriptsDeployer scripts, String scriptName, List<ModelChange> changes, Predicate<ModelChange> kind,
      BiFunction<String, String, DBIElementException> errorKind) {
    for (ModelChange change : changes) {
      if (!kind.test(change)) {
        continue;
      }
      // A change that is not a TableChangeImplBase is taken to be a CreateDDLChange for its table
      // name.
      TableChangeImplBase tableChange = change instanceof TableChangeImplBase ? (TableChangeImplBase) change : null;
      String tableName = tableChange == null ? ((CreateDDLChange) change).getTableName() : tableChange.getChangedTable();
      // Skipped index and constraint changes pass the kind tests of 04_indexes and 05_constraints,
      // so they are caught and only logged here.
      if (change instanceof SkippedIndexChange || change instanceof SkippedCheckConstraintChange) {
        deploymentLogger.info("Изменение пропущено: " + tableName + " " + (change instanceof IIndexChange
          ? ((IIndexChange) change).getIndex().getName() : ((ICheckConstraintChange) change).getConstraint().getName()));
        continue;
      }
      // Index changes are reported and marked under the index name; all others under the table
      // name.
      String objectName = change instanceof IIndexChange ? ((IIndexChange) change).getIndex().getName() : tableName;
      if (scripts.deploy(scriptName, platform.getChangeSql(change), objectName, errorKind) && change instanceof IIndexChange) {
        markDeployed(tableChange.getTable(), objectName, true);
      }
    }
  }

  private void markDeployed(Table table, String name, boolean isIndex) {
    // Only classes named in the pck are marked, and names are compared ignoring case.
    PckObject pckObject = table == null ? null : infoFromPck.get(table.getClassId());
    if (pckObject != null) {
      (isIndex ? pckObject.getIndexes() : pckObject.getView()).stream()
        .filter(element -> element.getName().equalsIgnoreCase(name)).forEach(element -> element.setDeployed(true));
    }
  }

  /**
   * A nested table's DDL runs when its table does not exist yet.
   */
  protected void deployNestedTables(ScriptsDeployer scripts) {
    // Every nested table is counted, whether or not its DDL runs.
    for (ClassNestedTable nestedTable : fileWorker.getAllNestedTables().values()) {
      countNestedTables++;
      // The table is Z# followed by the target class id. The check uses the model read at the
      // start of the run.
      String tableName = "Z#" + nestedTable.getTargetClassId();
      if (currentModel.findTable(tableName) == null) {
        scripts.deploy("07_nested_tables", nestedTable.getDdl(), tableName, DBINestedTableException::new);
      }
    }
  }

  private void deployArchive(Connection connection, ScriptsDeployer scripts) {
    // With apply, the archive deployer changes the tables through the connection itself and only
    // the index DDL goes through the scripts. Without apply, the table, index and trigger DDL all
    // go to 09_archive, trigger drops before trigger creates.
    if (scripts.isApply()) {
      archiveTableDeployer.createOrDeleteArchiveTable(connection, ConnectType.POSTGRESQL, platform, errors, tables);
      archiveTableDeployer.getIndexTableDdlScripts(tables, errors)
        .forEach(sql -> scripts.deploy("09_archive", sql, "ARC", DBITbpException::new));
      return;
    }
    List<String> archive = new ArrayList<>(archiveTableDeployer.getTableDdlScripts(tables, errors));
    archive.addAll(archiveTableDeployer.getIndexTableDdlScripts(tables, errors));
    archive.addAll(archiveTableDeployer.getTriggerDropDdlScripts());
    archive.addAll(archiveTableDeployer.getTriggerCreateDdlScripts());
    archive.forEach(sql -> scripts.deploy("09_archive", sql, "ARC", DBITbpException::new));
  }

  /**
   * With apply the postponed changes are stored as rows of the delayed-actions table with the SQL
   * they will run, unless the same SQL is stored and not yet done; without, that SQL goes to its own
   * script.
   */
  private void registerPostponed(Connection connection, ScriptsDeployer scripts, List<ModelChange> changes)
    throws SQLException {
    // Only the changes made by toDeployedChanges are postponed ones.
    List<ModelChange> postponed = changes.stream().filter(PostponedChange.class::isInstance).collect(Collectors.toList());
    if (postponed.isEmpty()) {
      return;
    }
    if (!scripts.isApply()) {
      postponed.forEach(change -> scripts.deploy("11_postponed", platform.getChangeSql(change),
        ((TableChangeImplBase) change).getChangedTable(), DBITbpException::new));
      return;
    }
    try (PreparedStatement insert = connection.prepareStatement(INSERT_DELAYED_ACTION)) {
      for (ModelChange change : postponed) {
        DelayedActionsType type = ((PostponedChange) change).getActionType();
        Table table = ((TableChangeImplBase) change).getTable();
        insert.setString(1, type.getActionGroup());
        insert.setString(2, type.getActionType());
        insert.setString(3, table.getClassId());
        // The column qualifier for postponed columns and the index name for postponed indexes;
        // null for anything else.
        insert.setString(4, change instanceof PostponedColumnChange ? ((PostponedColumnChange) change).getColumn().getColumnQual() : null);
        insert.setString(5, change instanceof PostponedAddIndexChange ? ((PostponedAddIndexChange) change).getIndex().getName() : null);
        String ddl = platform.getChangeSql(change);
        insert.setString(6, ddl);
        insert.setString(7, ddl);
        // Zero inserted rows means the same DDL is already pending, so nothing is logged.
        if (insert.executeUpdate() > 0) {
          deploymentLogger.info("Отложенное действие " + type.getActionGroup() + " " + type.getActionType() + ": " + table.getName());
        }
      }
    }
  }
}
