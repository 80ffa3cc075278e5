/*
 * Base for the runner commands: each subclass implements run and names its DBIAction.
 * prepareLogger configures a new logger with the given file, writes the runner version and then
 * starts the logger with that action. Subclasses call it before doing their work.
 */
package ru.fentetec.platform.dbi.deployer.runner;

import org.apache.ddlutils.DeploymentLogger;
import org.apache.ddlutils.DeploymentLogger.DBIAction;

import ru.fentetec.platform.dbi.deployment.without.ide.utils.VersionChecker;

public abstract class Command {

    public abstract void run();

    protected DeploymentLogger prepareLogger(String logFile) {
        DeploymentLogger dbiDeployLogger = new DeploymentLogger();
        dbiDeployLogger.configure(logFile);
        writeVersion(dbiDeployLogger);
        dbiDeployLogger.start(getDbiAction());
        return dbiDeployLogger;
    }

    public abstract DBIAction getDbiAction();

    private static void writeVersion(DeploymentLogger dbiDeployLogger) {
        dbiDeployLogger.info(String.format("DBI Deploy Runner version %s", VersionChecker.getVersion()));
    }
}
