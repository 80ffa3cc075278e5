/*
 * Stand-in for the hosting platform's logging service (not part of this program): only the members
 * that org.apache.ddlutils.logging.Logger calls.
 */
package ru.fentetec.platform.logging;

public interface ILogger {

    void fatal(Throwable t);

    void error(String msg);

    void error(Object msg);

    void error(String msg, Throwable t);

    void info(String msg);

    void info(StringBuilder sb);

    void debug(String msg);

    void debug(Exception exc);

    void trace(String msg);

    void warn(String msg);
}
