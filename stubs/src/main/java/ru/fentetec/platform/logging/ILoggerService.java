/*
 * Stand-in for the hosting platform's logging service (not part of this program): only the members
 * that org.apache.ddlutils.logging.LogManager calls.
 */
package ru.fentetec.platform.logging;

public interface ILoggerService {

    ILogger getLogger(Class<?> clazz);

    ILogger getLogger(String name);
}
