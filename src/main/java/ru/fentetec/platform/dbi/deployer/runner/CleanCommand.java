/*
 * Runs the archive clean action. It opens a deployment log and configures a DbiCleanerArchive with
 * connection data and the archive path. It then runs the cleaner, writes a result summary and
 * closes the log with the collected errors. Parameters come from a JCommander delegate, so they
 * must be parsed before run is called.
 */
package ru.fentetec.platform.dbi.deployer.runner;

import com.beust.jcommander.Parameters;
import com.beust.jcommander.ParametersDelegate;

import java.util.ArrayList;
import java.util.List;

import org.apache.ddlutils.DBIElementException;
import org.apache.ddlutils.DeploymentLogger;
import org.apache.ddlutils.DeploymentLogger.DBIAction;

import ru.fentetec.platform.dbi.deployment.without.ide.DeploymentResult;
import ru.fentetec.platform.dbi.deployment.without.ide.postgresql.DbiCleanerArchive;

@Parameters(commandDescription = "DBI Clean Archive")
public class CleanCommand extends Command {

    @ParametersDelegate
    private ParameterList.CleanParameters cleanParams = new ParameterList.CleanParameters();

    @Override
    public void run() {
        DeploymentLogger dbiDeployLogger = prepareLogger(cleanParams.fileLog);
        dbiDeployLogger.info("Путь до архива: " + cleanParams.pathJarFile);
        DbiCleanerArchive deployer = new DbiCleanerArchive();
        deployer.setConnectionData(cleanParams.url, cleanParams.user, cleanParams.pwd, cleanParams.schema);
        // The second argument is true here, as in the deploy and MT commands, while DeleteCommand
        // passes false.
        deployer.initFileWorker(cleanParams.pathJarFile, true);

        List<DBIElementException> errors = new ArrayList<DBIElementException>();
        errors.addAll(deployer.run());
        // The archive label comes from the action enum rather than from a fixed string as in
        // DeleteCommand.
        DeploymentResult.resumeAction(deployer, getDbiAction().getAction(), getDbiAction().getArchive());

        dbiDeployLogger.finish(errors);
    }

    @Override
    public DBIAction getDbiAction() {
        return DBIAction.DBI_CLEAN_ARCHIVE;
    }
}
