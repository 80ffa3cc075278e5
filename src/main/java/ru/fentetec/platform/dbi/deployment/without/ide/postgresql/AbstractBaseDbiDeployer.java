/*
 * Holds what the deploy jobs share: connection settings, the archive reader, the action mode, the
 * collected errors and the summary counters. A caller sets the connection data and other options,
 * then calls run. run opens one connection, creates the platform from it and passes the connection
 * to the subclass's deploy. Any exception is recorded as an error rather than thrown. Subclasses
 * read the pck class ids and the archive classes through the helpers here and add their failures
 * to the shared error list, which the counting getters filter by error type.
 */
package ru.fentetec.platform.dbi.deployment.without.ide.postgresql;

import com.google.common.base.Strings;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.apache.ddlutils.DBIElementException;
import org.apache.ddlutils.DeploymentLogger;
import org.apache.ddlutils.Platform;
import org.apache.ddlutils.logging.LogManager;
import org.apache.ddlutils.util.ActionMode;

import ru.fentetec.platform.dbi.deployment.without.ide.IDeployer;
import ru.fentetec.platform.dbi.deployment.without.ide.jaxb.HibernateClass;
import ru.fentetec.platform.dbi.deployment.without.ide.utils.DbiConnectionUtils;
import ru.fentetec.platform.dbi.deployment.without.ide.utils.file.IFileWorker;
import ru.fentetec.platform.dbi.deployment.without.ide.utils.file.JarFileWorker;

/**
 * What every job shares: the connection, the archive, the mode, the errors and the counts of the
 * summary.
 */
public abstract class AbstractBaseDbiDeployer implements IDeployer {

  protected final DeploymentLogger deploymentLogger = LogManager.getDeploymentLogger(AbstractBaseDbiDeployer.class);

  protected final List<DBIElementException> errors = new ArrayList<>();
  /**
   * Starts with apply off. setApplyMode and setPckFilePath change its flags, and subclasses read
   * them.
   */
  protected final ActionMode actionMode = new ActionMode(false);
  protected DataSource dataSource;
  protected String schema;
  protected IFileWorker fileWorker;
  protected String folder;
  protected String pckFilePath;
  protected boolean genDateTimeJava = true;
  protected Platform platform;

  protected int countHbm;
  protected int countConstraints;
  protected int countIndexes;
  protected int countViewDdl;
  protected int countNestedTables;

  @Override
  public void setConnectionData(String url, String user, String pwd, String schema) {
    this.dataSource = DbiConnectionUtils.createPgDataSource(url, user, pwd, schema);
    this.schema = schema;
  }

  @Override
  public void setGenDateTimeJava(boolean genDateTimeJava) {
    this.genDateTimeJava = genDateTimeJava;
  }

  /**
   * The archive is read on first use; false reads the class mappings only.
   */
  public void initFileWorker(String path, boolean readAll) {
    this.fileWorker = new JarFileWorker(path, readAll);
  }

  public void setFolder(String folder) {
    this.folder = folder;
  }

  public void setApplyMode(boolean apply) {
    actionMode.setApply(apply);
  }

  @Override
  public void setPckFilePath(String pckFilePath) {
    this.pckFilePath = pckFilePath;
    // Pck mode is on exactly when a non-empty path is given; without it readPckClassIds returns an
    // empty set.
    actionMode.setPckMode(!Strings.isNullOrEmpty(pckFilePath));
  }

  /**
   * Opens one connection for the job's step; an exception becomes an error.
   */
  @Override
  public List<DBIElementException> run() {
    try (Connection connection = dataSource.getConnection()) {
      // The platform is set here, just before deploy, so subclasses can use it only from deploy
      // on.
      platform = DbiConnectionUtils.createPlatform(connection);
      deploy(connection);
    } catch (Exception e) {
      // String.valueOf turns a null message into the text "null". The object name of the error is
      // the job's class name.
      errors.add(new DBIElementException(String.valueOf(e.getMessage()), getClass().getSimpleName()));
    }
    // The same list is returned on every call, so it still holds the errors of earlier runs.
    return errors;
  }

  protected abstract void deploy(Connection connection) throws Exception;

  /**
   * The class ids of the pck, one a line; empty without a pck.
   */
  protected Set<String> readPckClassIds() throws IOException {
    Set<String> classIds = new LinkedHashSet<>();
    if (actionMode.isPckMode()) {
      // Blank lines are skipped and the others trimmed. The LinkedHashSet keeps file order and
      // drops duplicates: the lines "A", " A " and "" give the one id A.
      Files.readAllLines(Paths.get(pckFilePath)).stream().filter(l -> !l.isBlank()).forEach(l -> classIds.add(l.trim()));
    }
    return classIds;
  }

  /**
   * Every class of the archive, each parent before its subclasses.
   */
  protected List<HibernateClass> readClasses() {
    List<HibernateClass> classes = new ArrayList<>();
    // Roots come in the archive's order, each followed by all of its subclasses.
    for (HibernateClass root : fileWorker.getMappings()) {
      classes.add(root);
      classes.addAll(root.getChildClassesRecursive());
    }
    return classes;
  }

  protected ScriptsDeployer createScriptsDeployer(Connection connection) {
    // Only with apply does the scripts deployer receive the connection; otherwise it gets null.
    return new ScriptsDeployer(actionMode.isApply() ? connection : null, folder, errors);
  }

  public List<DBIElementException> getErrors(Class<? extends DBIElementException> type) {
    return errors.stream().filter(type::isInstance).collect(Collectors.toList());
  }

  /**
   * With distinct, errors of the same object count once.
   */
  public int getCountError(Class<? extends DBIElementException> type, boolean distinct) {
    List<DBIElementException> found = getErrors(type);
    // With errors of this type on objects T1, T1 and T2, the count is 3, or 2 with distinct.
    return distinct ? (int) found.stream().map(DBIElementException::getObjectName).distinct().count() : found.size();
  }

  public int getCountError() {
    return errors.size();
  }

  public int getCountHbm() {
    return countHbm;
  }

  public int getCountConstraints() {
    return countConstraints;
  }

  public int getCountIndexes() {
    return countIndexes;
  }

  public int getCountViewDdl() {
    return countViewDdl;
  }

  public int getCountNestedTables() {
    return countNestedTables;
  }
}
