/*
 * Deploys an archive to the database or, when not applying, generates DDL into a folder. run
 * validates parameters first, then opens the log and configures a DbiDeployerArchive with
 * connection data, options and file paths. It runs the deployer, writes a summary and closes the
 * log with the errors. The apply flag also picks the action reported in the log and the summary.
 */
package ru.fentetec.platform.dbi.deployer.runner;

import com.beust.jcommander.ParameterException;
import com.beust.jcommander.Parameters;
import com.beust.jcommander.ParametersDelegate;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.ddlutils.DBIElementException;
import org.apache.ddlutils.DeploymentLogger;
import org.apache.ddlutils.DeploymentLogger.DBIAction;

import ru.fentetec.platform.dbi.deployment.without.ide.DeploymentResult;
import ru.fentetec.platform.dbi.deployment.without.ide.postgresql.DbiDeployerArchive;
import ru.fentetec.platform.dbi.deployment.without.ide.utils.ValidateConstraints;

@Parameters(commandDescription = "DBI Deploy Archive")
public class DeployerCommand extends Command {

    @ParametersDelegate
    private ParameterList.DeployParameters deployParams = new ParameterList.DeployParameters();

    @Override
    public void run() {
        validateParams();
        DeploymentLogger dbiDeployLogger = prepareLogger(deployParams.fileLog);
        dbiDeployLogger.info("Путь до архива: " + deployParams.pathJarFile);
        DbiDeployerArchive deployer = new DbiDeployerArchive();
        deployer.setConnectionData(deployParams.url, deployParams.user, deployParams.pwd, deployParams.schema);
        deployer.setIdentifiersWithoutPrecision(deployParams.identifiersWithoutPrecision);

        // The skip flag is a Boolean that stays null when not given. The note is logged only when
        // the flag was given together with a pck file path, and the value is still passed on
        // below.
        if (deployParams.skipExistsUserIndexConstraints != null && !Strings.isNullOrEmpty(deployParams.pathPckFile)) {
            dbiDeployLogger.info("Указан флаг \"-pck\". Флаг \"-skip-exists-indexes-constraints\" игнорируется.");
        }
        // Null counts as false, so unboxing a missing flag cannot fail.
        deployer.setSkipExistsUserIndexConstraints(deployParams.skipExistsUserIndexConstraints != null && deployParams.skipExistsUserIndexConstraints);
        deployer.setPostponed(deployParams.postponedActionsMode);
        dbiDeployLogger.info("Режим отложенных действий: " + (deployParams.postponedActionsMode ? "Да" : "Нет"));
        // без флага использования типа timestamp даты генерируются по-прежнему
        deployer.setGenDateTimeJava(!deployParams.useTimestampDatatype);
        deployer.initFileWorker(deployParams.pathJarFile, true);
        deployer.setPckFilePath(deployParams.pathPckFile);
        deployer.setFolder(deployParams.folder);
        deployer.setApplyMode(deployParams.apply);
        deployer.setValidateConstraints(deployParams.validateConstraints);

        List<DBIElementException> errors = new ArrayList<>();
        errors.addAll(deployer.run());
        DeploymentResult.resumeAction(deployer, getDbiAction().getAction().trim(), " ARCHIVE");

        dbiDeployLogger.finish(errors);
    }

    @Override
    public DBIAction getDbiAction() {
        // apply true reports DBI_DEPLOY_ARCHIVE and apply false reports DBI_DDL, both when the log
        // starts and in the summary.
        return deployParams.apply ? DBIAction.DBI_DEPLOY_ARCHIVE : DBIAction.DBI_DDL;
    }

    private void validateParams() {
        if (!deployParams.apply && Strings.isNullOrEmpty(deployParams.folder)) {
            throw new ParameterException("Не определен параметр [-folder] обязательный в режиме формирования DDL");
        }

        // Duplicates are removed first, so ALL given twice passes. ALL together with any other
        // value gives two distinct values and throws. A null list skips the check.
        if (deployParams.validateConstraints != null) {
            Set<ValidateConstraints> distinctValues = deployParams.validateConstraints.stream().collect(Collectors.toSet());
            if (distinctValues.contains(ValidateConstraints.ALL) && distinctValues.size() > 1) {
                throw new ParameterException("Недопустимо использовать ALL с другими значениями параметра -validate-constraints");
            }
        }
    }
}
