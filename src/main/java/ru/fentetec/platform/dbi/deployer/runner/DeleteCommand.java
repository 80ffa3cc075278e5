/*
 * Removes an archive's objects. It opens the log and configures a DbiRemover with the connection,
 * pck file, output folder, apply mode, backup folder and archive path. It then runs the remover,
 * writes a summary and closes the log with the errors. No parameters are validated here, unlike in
 * the deploy command.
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
import ru.fentetec.platform.dbi.deployment.without.ide.postgresql.DbiRemover;

@Parameters(commandDescription = "DBI Delete Archive")
public class DeleteCommand extends Command {

    @ParametersDelegate
    private ParameterList.DeleteParameters deleteParams = new ParameterList.DeleteParameters();

    @Override
    public void run() {
        DeploymentLogger dbiDeployLogger = prepareLogger(deleteParams.fileLog);
        DbiRemover deleter = new DbiRemover();

        deleter.setConnectionData(deleteParams.url, deleteParams.user, deleteParams.pwd, deleteParams.schema);
        deleter.setPckFilePath(deleteParams.pathPckFile);
        deleter.setFolder(deleteParams.folder);
        deleter.setApplyMode(deleteParams.apply);
        deleter.setBackupFolder(deleteParams.backupPath);
        deleter.initFileWorker(deleteParams.pathJarFile, false);

        List<DBIElementException> errors = new ArrayList<DBIElementException>();
        errors.addAll(deleter.run());
        DeploymentResult.resumeAction(deleter, getDbiAction().getAction().trim(), " ARCHIVE");

        dbiDeployLogger.finish(errors);
    }

    @Override
    public DBIAction getDbiAction() {
        // The action is DBI_DDL whatever the apply flag is, so both the log start and the summary
        // use that name.
        return DBIAction.DBI_DDL;
    }
}
