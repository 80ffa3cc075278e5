/*
 * Writes deployment lines to the class logger and, once configure has set the shared pipe, to that
 * pipe as well. The step, start and finish methods only format text and pass it to info or error,
 * so every line reaches both outputs the same way.
 */
package org.apache.ddlutils;

import java.util.List;

import org.apache.ddlutils.logging.LogManager;
import org.apache.ddlutils.logging.Logger;
import org.apache.ddlutils.logging.pipe.LoggerInPipe;

/**
 * The deployment log: every line goes to log4j and, once configured, to the -log file.
 */
public class DeploymentLogger {

  private static final Logger logger = LogManager.getLogger(DeploymentLogger.class);

  /**
   * Shared by every instance, so loggers taken before configure also reach the file.
   */
  private static LoggerInPipe pipe;

  public enum DBIAction {
    DBI_DEPLOY("DEPLOY", ""),
    DBI_DEPLOY_ARCHIVE("DEPLOY ", " ARCHIVE"),
    DBI_DDL("DDL ", " ARCHIVE"),
    DBI_CLEAN_ARCHIVE("CLEAN", " ARCHIVE"),
    DBI_INIT("INIT", ""),
    DBI_POSTPONED_ACTIONS_RUN("POSTPONED ACTIONS RUN", ""),
    DBI_MT_INSTALL("MT INSTALL", ""),
    DBI_MT_UNINSTALL("MT UNINSTALL", ""),
    DBI_CREATE_PARTITION_AUDIT("CREATE AUDIT PARTITIONS", "");

    private final String action;
    private final String archive;

    DBIAction(String action, String archive) {
      this.action = action;
      this.archive = archive;
    }

    public String getAction() {
      return action;
    }

    public String getArchive() {
      return archive;
    }
  }

  /**
   * Replaces the static pipe for every instance, so a second call sends later lines to the new
   * target; LogManager.getDeploymentLogger then receives this instance.
   */
  public void configure(String fileLog) {
    pipe = LoggerInPipe.init(fileLog);
    LogManager.getDeploymentLogger(this);
  }

  public void info(String msg) {
    logger.info(msg);
    // Until configure runs the pipe is null, and lines reach only the logger.
    if (pipe != null) {
      pipe.info(msg);
    }
  }

  public void info(StringBuilder sb) {
    info(sb.toString());
  }

  public void error(String msg) {
    logger.error(msg);
    if (pipe != null) {
      pipe.error(msg);
    }
  }

  public void step(String msg) {
    info("--- " + msg);
  }

  public void start(DBIAction action) {
    // trim drops the trailing blank of "DEPLOY ", so DBI_DEPLOY_ARCHIVE prints "DBI DEPLOY
    // ARCHIVE: start" with single spaces.
    info("DBI " + action.getAction().trim() + action.getArchive() + ": start");
  }

  public void finish(List<DBIElementException> errors) {
    // Each error prints as its bare message through toString; the count line follows even for an
    // empty list, as "errors: 0".
    errors.forEach(e -> error(e.toString()));
    info("DBI finished, errors: " + errors.size());
  }
}
