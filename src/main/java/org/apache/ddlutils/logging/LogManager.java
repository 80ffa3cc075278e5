/*
 * Hands out Logger wrappers that write to a platform logger service when one is found, and to
 * Log4j when it is not. The service is looked up once, when the class loads. The class also keeps
 * one shared DeploymentLogger, which it creates on first use and which callers may replace.
 */
package org.apache.ddlutils.logging;

import org.apache.ddlutils.DeploymentLogger;

import ru.fentetec.platform.logging.ILoggerService;
import ru.fentetec.platform.logging.internal.ServiceUtils;

public class LogManager {

  /**
   * Looked up once in static initialisation. When it is null, both getLogger overloads build a
   * Log4j-backed Logger instead.
   */
  private static ILoggerService loggerService = ServiceUtils.lookup(ILoggerService.class, null, false);

  /**
   * Shared by all callers. It is created lazily by getDeploymentLogger(Class) or replaced by
   * getDeploymentLogger(DeploymentLogger).
   */
  private static DeploymentLogger instance;

  public static Logger getLogger(Class<?> clazz) {
    if (loggerService == null) {
      return new Logger(clazz);
    }

    return new Logger(loggerService.getLogger(clazz));
  }

  public static Logger getLogger(String clazz) {
    if (loggerService == null) {
      return new Logger(clazz);
    }

    return new Logger(loggerService.getLogger(clazz));
  }

  /**
   * The class argument is ignored. Every call returns the same shared instance and creates it only
   * when none exists yet.
   */
  public static DeploymentLogger getDeploymentLogger(Class<?> clazz) {
    if (instance == null) {

      instance = new DeploymentLogger();
    }

    return instance;
  }

  /**
   * A null argument keeps the current shared instance, creating one if needed. A non-null argument
   * becomes the instance every later caller gets.
   */
  public static DeploymentLogger getDeploymentLogger(DeploymentLogger logger) {
    if (logger == null) {
      return getDeploymentLogger(LogManager.class);
    }

    instance = logger;

    return instance;
  }
}
