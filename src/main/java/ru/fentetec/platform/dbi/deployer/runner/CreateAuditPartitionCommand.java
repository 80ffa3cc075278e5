/*
 * Partitions audit log tables. After checking parameters it opens the deployment log and
 * configures an AuditPartitionDeployer with the output folder, apply mode and connection. It then
 * runs the deployer, writes a summary and closes the log with the errors. Validation comes before
 * prepareLogger, so a bad parameter set fails before any log is started.
 */
package ru.fentetec.platform.dbi.deployer.runner;

import com.beust.jcommander.ParameterException;
import com.beust.jcommander.Parameters;
import com.beust.jcommander.ParametersDelegate;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;

import org.apache.ddlutils.DBIElementException;
import org.apache.ddlutils.DeploymentLogger;
import org.apache.ddlutils.DeploymentLogger.DBIAction;

import ru.fentetec.platform.dbi.deployment.without.ide.DeploymentResult;
import ru.fentetec.platform.dbi.deployment.without.ide.postgresql.AuditPartitionDeployer;

@Parameters(commandDescription = "Секционирование таблиц журналов аудита")
public class CreateAuditPartitionCommand extends Command {

    @ParametersDelegate
    private ParameterList.CreatePartitionParemetrs createAuditPartitionsParams = new ParameterList.CreatePartitionParemetrs();

    @Override
    public void run() {
        createPartsAud();
    }

    private void createPartsAud() {
        validateParams();

        DeploymentLogger dbiDeployLogger = prepareLogger(createAuditPartitionsParams.fileLog);
        AuditPartitionDeployer auditPartitionDeployer = new AuditPartitionDeployer();

        auditPartitionDeployer.setFolder(createAuditPartitionsParams.folder);
        auditPartitionDeployer.setApplyMode(createAuditPartitionsParams.apply);
        auditPartitionDeployer.setConnectionData(createAuditPartitionsParams.url, createAuditPartitionsParams.user, createAuditPartitionsParams.pwd, createAuditPartitionsParams.schema);

        List<DBIElementException> errors = new ArrayList<DBIElementException>();
        errors.addAll(auditPartitionDeployer.run());
        // The action name is trimmed and passed with an empty archive label, since no archive is
        // read.
        DeploymentResult.resumeAction(auditPartitionDeployer, getDbiAction().getAction().trim(), "");

        dbiDeployLogger.finish(errors);
    }

    @Override
    public DBIAction getDbiAction() {
        return DBIAction.DBI_CREATE_PARTITION_AUDIT;
    }

    private void validateParams() {
        // A folder is needed only when not applying, because the generated DDL must be written
        // somewhere. For example, apply false with a folder that is null or "" throws, while apply
        // true ignores the folder.
        if (!createAuditPartitionsParams.apply && Strings.isNullOrEmpty(createAuditPartitionsParams.folder)) {
            throw new ParameterException("Не определен параметр [-folder] обязательный в режиме формирования DDL");
        }
    }
}
