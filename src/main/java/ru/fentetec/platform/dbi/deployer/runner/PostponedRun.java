/*
 * Runs postponed actions of the selected groups. It requires at least one group flag, opens the
 * log and builds a PostponedActionRunner for the restriction and system-column groups. It sets the
 * folder, apply mode and connection, runs the actions, writes a summary and closes the log with
 * the errors.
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

import ru.fentetec.platform.dbi.deployment.without.ide.DeploymentResult;
import ru.fentetec.platform.dbi.deployment.without.ide.postgresql.postponed.action.PostponedActionRunner;

@Parameters(commandDescription = "Выполнение отложенных действий")
public class PostponedRun extends Command {

    @ParametersDelegate
    private ParameterList.PostponedActionsParameters runParams = new ParameterList.PostponedActionsParameters();

    @Override
    public void run() {
        // This check comes before prepareLogger, so with both flags false the command throws
        // without starting a log. Either flag set to true is enough.
        if (!(runParams.create_restrictions || runParams.fill_system_columns)) {
            throw new ParameterException("Фильтр по группам отложенных действий не задан");
        }

        DeploymentLogger dbiDeployLogger = prepareLogger(runParams.fileLog);

        PostponedActionRunner postponedActionRunner = new PostponedActionRunner(runParams.create_restrictions, runParams.fill_system_columns);

        postponedActionRunner.setFolder(runParams.folder);
        postponedActionRunner.setApplyMode(runParams.apply);
        postponedActionRunner.setConnectionData(runParams.url, runParams.user, runParams.pwd, runParams.schema);

        List<DBIElementException> errors = new ArrayList<DBIElementException>();

        errors.addAll(postponedActionRunner.run());
        // The trimmed action name is passed with an empty archive label, since no archive is read.
        DeploymentResult.resumeAction(postponedActionRunner, getDbiAction().getAction().trim(), "");

        dbiDeployLogger.finish(errors);
    }

    @Override
    public DBIAction getDbiAction() {
        return DBIAction.DBI_POSTPONED_ACTIONS_RUN;
    }
}
