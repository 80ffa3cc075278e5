/*
 * Installs or uninstalls MT objects from an archive. It opens the log, builds an MtObjectDeployer
 * for the chosen mode and gives it the connection, archive, folder and apply mode. It then runs
 * the deployer and closes the log with the errors. getDbiAction reads the same two flags, so a bad
 * pair already fails inside prepareLogger, before the deployer is built.
 */
package ru.fentetec.platform.dbi.deployer.runner;

import com.beust.jcommander.ParameterException;
import com.beust.jcommander.Parameters;
import com.beust.jcommander.ParametersDelegate;

import java.util.ArrayList;
import java.util.List;

import org.apache.ddlutils.DBIElementException;
import org.apache.ddlutils.DeploymentLogger;
import org.apache.ddlutils.DeploymentLogger.DBIAction;

import ru.fentetec.platform.dbi.deployment.without.ide.postgresql.MtObjectDeployer;

@Parameters(commandDescription = "Работа с объектами MT")
public class MTCommand extends Command {

    @ParametersDelegate
    private ParameterList.MTParameters mtParams = new ParameterList.MTParameters();

    @Override
    public void run() {
        DeploymentLogger dbiDeployLogger = prepareLogger(mtParams.fileLog);
        dbiDeployLogger.info("Путь до архива: " + mtParams.pathJarFile);
        MtObjectDeployer mtInstaller = new MtObjectDeployer(getMtMode());
        mtInstaller.setConnectionData(mtParams.url, mtParams.user, mtParams.pwd, mtParams.schema);
        mtInstaller.initFileWorker(mtParams.pathJarFile, true);

        mtInstaller.setFolder(mtParams.folder);
        mtInstaller.setApplyMode(mtParams.apply);

        List<DBIElementException> errors = new ArrayList<DBIElementException>();
        // Unlike the other deploy commands, no result summary is written before the log is closed.
        errors.addAll(mtInstaller.run());

        dbiDeployLogger.finish(errors);
    }

    @Override
    public DBIAction getDbiAction() {
        if (getMtMode() == MtObjectDeployer.Action.INSTALL) {
           return DBIAction.DBI_MT_INSTALL;
        } else {
            return DBIAction.DBI_MT_UNINSTALL;
        }
    }

    private MtObjectDeployer.Action getMtMode() {
        // Setting both flags throws, and setting neither throws too. Only install alone gives
        // INSTALL, and only uninstall alone gives UNINSTALL.
        if (mtParams.install && mtParams.uninstall) {
            throw new ParameterException("Нельзя использовать одновременно install и uninstall");
        }

        if (mtParams.install) {
            return MtObjectDeployer.Action.INSTALL;
        } else if (mtParams.uninstall) {
            return MtObjectDeployer.Action.UNINSTALL;
        } else {
            throw new ParameterException("Не определен режим install или uninstall");
        }
    }
}
