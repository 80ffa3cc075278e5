package ru.fentetec.platform.dbi.deployer.runner;

import com.beust.jcommander.Parameters;
import com.beust.jcommander.ParametersDelegate;

import javax.sql.DataSource;

import org.apache.ddlutils.DeploymentLogger.DBIAction;
import org.apache.ddlutils.Platform;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.fentetec.platform.dbi.deployment.without.ide.DbiRuntimeException;
import ru.fentetec.platform.dbi.deployment.without.ide.utils.DbiConnectionUtils;
import ru.fentetec.platform.dbi.deployment.without.ide.view.targetsql.DependencyRecreator;

@Parameters(commandDescription = "Initialization DB")
public class InitSchemaCommand extends Command {
    private static Logger logger = LogManager.getLogger(InitSchemaCommand.class);

    @ParametersDelegate
    private ParameterList.InitParameters initParams = new ParameterList.InitParameters();

    protected Platform destPlatform = null;
    protected DataSource destDataSource = null;

    @Override
    public void run() {
        prepareLogger(initParams.fileLog);
        initializeEmptyDB();
    }

    /**
     * Exceptions are logged and rethrown, and a missing folder only logs an error and returns.
     */
    private void initializeEmptyDB() {
        try {
            boolean isFolder = (null != initParams.folder && !initParams.folder.isEmpty());
            // Recreating dependencies needs a folder. Without one, the method returns before any
            // connection is made.
            if(initParams.recreateDependencies && !isFolder) {
                logger.error("Parameter '-folder' is required for '-recreate-dependencies'");
                return;
            }

            DataSource dataSource = DbiConnectionUtils.createPgDataSource(initParams.url, initParams.user, initParams.pwd, initParams.schema);
            DependencyRecreator dependencyDeployer = new DependencyRecreator(dataSource, initParams.folder, initParams.schema);
            // Dependencies are prepared and dropped before the schema is initialized, then
            // recreated after it, even when it fails. These three calls must keep this order.
            if (initParams.recreateDependencies) {
                dependencyDeployer.prepareDependences();
                dependencyDeployer.deleteDependencies();
            }
            try {
                DbiConnectionUtils.initializeEmptyDB(dataSource, initParams.schema);
            } finally {
                if (initParams.recreateDependencies) {
                    dependencyDeployer.createDependencies();
                }
            }
        } catch (Exception e) {
            // The message is logged and the failure rethrown, so the command ends with an error.
            logger.error("Initialization failed: {}", e.getMessage());
            throw new DbiRuntimeException(e);
        }
    }

    @Override
    public DBIAction getDbiAction() {
        return DBIAction.DBI_INIT;
    }
}
