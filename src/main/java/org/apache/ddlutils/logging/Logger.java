/*
 * Logging facade that sends each call to one of two back ends, chosen at construction. The back
 * end is either an external ILogger or a Log4j logger obtained by class or by name. Every method
 * tries the external logger first and then Log4j. When both fields are null, which happens only if
 * the ILogger constructor gets null, the call is dropped silently. Subclasses can override single
 * levels and still reach the back end through super.
 */
package org.apache.ddlutils.logging;

import ru.fentetec.platform.logging.ILogger;

public class Logger {

  /**
   * Set only by the ILogger constructor. When non-null, it takes precedence over log4jLogger.
   */
  private final ILogger externalLogger;

  /**
   * Set only by the class and name constructors. It is therefore null whenever externalLogger was
   * supplied that way.
   */
  private final org.apache.logging.log4j.Logger log4jLogger;

  public Logger(Class<?> clazz) {
    this.externalLogger = null;
    this.log4jLogger = org.apache.logging.log4j.LogManager.getLogger(clazz);
  }

  /**
   * The name goes straight to Log4j. LoggerInPipe passes an empty string here.
   */
  public Logger(String clazz) {
    this.externalLogger = null;
    this.log4jLogger = org.apache.logging.log4j.LogManager.getLogger(clazz);
  }

  /**
   * With this constructor every level goes to the given logger. If it is null, every call does
   * nothing.
   */
  public Logger(ILogger logger) {
    this.externalLogger = logger;
    this.log4jLogger = null;
  }

  public void fatal(Throwable t) {
    if (externalLogger != null) {
      externalLogger.fatal(t);
    } else if (log4jLogger != null) {
      log4jLogger.fatal(t);
    }
  }

  public void error(String msg) {
    if (externalLogger != null) {
      externalLogger.error(msg);
    } else if (log4jLogger != null) {
      log4jLogger.error(msg);
    }
  }

  public void error(Object msg) {
    if (externalLogger != null) {
      externalLogger.error(msg);
    } else if (log4jLogger != null) {
      log4jLogger.error(msg);
    }
  }

  public void error(String msg, Throwable t) {
    if (externalLogger != null) {
      externalLogger.error(msg, t);
    } else if (log4jLogger != null) {
      log4jLogger.error(msg, t);
    }
  }

  public void info(String msg) {
    if (externalLogger != null) {
      externalLogger.info(msg);
    } else if (log4jLogger != null) {
      log4jLogger.info(msg);
    }
  }

  /**
   * The builder is handed over as an object and is not turned into a String here.
   */
  public void info(StringBuilder sb) {
    if (externalLogger != null) {
      externalLogger.info(sb);
    } else if (log4jLogger != null) {
      log4jLogger.info(sb);
    }
  }

  public void debug(String msg) {
    if (externalLogger != null) {
      externalLogger.debug(msg);
    } else if (log4jLogger != null) {
      log4jLogger.debug(msg);
    }
  }

  /**
   * The exception itself is the logged message; no separate text is attached.
   */
  public void debug(Exception exc) {
    if (externalLogger != null) {
      externalLogger.debug(exc);
    } else if (log4jLogger != null) {
      log4jLogger.debug(exc);
    }
  }

  public void trace(String msg) {
    if (externalLogger != null) {
      externalLogger.trace(msg);
    } else if (log4jLogger != null) {
      log4jLogger.trace(msg);
    }
  }

  public void warn(String msg) {
    if (externalLogger != null) {
      externalLogger.warn(msg);
    } else if (log4jLogger != null) {
      log4jLogger.warn(msg);
    }
  }
}
