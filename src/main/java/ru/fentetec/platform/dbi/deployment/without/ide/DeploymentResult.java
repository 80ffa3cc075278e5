/*
 * Builds a text report of a deployer's object counts and errors in a StringBuilder and logs it as
 * one info entry. resumeAction is the entry point. It writes a dashed header, then the transferred
 * counts (deploy action only), then the failure counts and the per-object error lists when any
 * errors exist. The print methods append in that order and share FORMAT_OBJECT for count lines, so
 * calling them alone only fills the caller's builder.
 */
package ru.fentetec.platform.dbi.deployment.without.ide;

import com.google.common.base.Strings;

import org.apache.ddlutils.DBIConstraintException;
import org.apache.ddlutils.DBIElementException;
import org.apache.ddlutils.DBIIndexesException;
import org.apache.ddlutils.DBINestedTableException;
import org.apache.ddlutils.DBITbpException;
import org.apache.ddlutils.DBIUserGroupException;
import org.apache.ddlutils.DBIViewException;
import org.apache.ddlutils.DeploymentLogger;
import org.apache.ddlutils.logging.LogManager;

import ru.fentetec.platform.dbi.deployment.without.ide.postgresql.AbstractBaseDbiDeployer;

public class DeploymentResult {
    /**
     * Separator of 55 dashes that frames the report header above and below.
     */
    private static final String LINE_DASH = Strings.repeat("-", 55);
    
    /**
     * Count line: the label is left-aligned and padded to 27 characters, then the number and a
     * platform newline, e.g. "   Index                       : 7".
     */
    protected static final String FORMAT_OBJECT = "   %-27s : %d%n";

    private static final DeploymentLogger deploymentLogger = LogManager.getDeploymentLogger(DeploymentResult.class);

    /**
     * For each object kind, subtracts that kind's error count from the deployer's total and clamps
     * at 0. For example, 10 indexes with 3 index errors prints 7, and 2 views with 5 view errors
     * prints 0. %S prints the section heading in upper case.
     */
    public static void printTransferredObjects(AbstractBaseDbiDeployer deployer, StringBuilder sb) {
        sb.append(String.format("%n %S:%n", Messages.getString("DBIDeploymentLogPostponed")));
        sb.append(String.format(FORMAT_OBJECT, Messages.getString("Class"), (deployer.getCountHbm() - deployer.getCountError(DBITbpException.class, true) > 0) ?
                deployer.getCountHbm() - deployer.getCountError(DBITbpException.class, false) : 0));
        sb.append(String.format(FORMAT_OBJECT, Messages.getString("Constraint"), (deployer.getCountConstraints() - deployer.getCountError(
                        DBIConstraintException.class, false) > 0)
                ? deployer.getCountConstraints() - deployer.getCountError(DBIConstraintException.class, false) : 0));
        sb.append(String.format(FORMAT_OBJECT, Messages.getString("Index"),
                (deployer.getCountIndexes() - deployer.getCountError(DBIIndexesException.class, false) > 0)
                        ? deployer.getCountIndexes() - deployer.getCountError(DBIIndexesException.class, false) : 0));
        sb.append(String.format(FORMAT_OBJECT, Messages.getString("View"), (deployer.getCountViewDdl() - deployer.getCountError(
                DBIViewException.class, false) > 0) ? deployer.getCountViewDdl() - deployer.getCountError(DBIViewException.class, false) : 0));
        // Nested tables use the same clamp, computed once into a local instead of twice inline.
        int deployedNestedTables = deployer.getCountNestedTables() - deployer.getCountError(DBINestedTableException.class, false);
        sb.append(String.format(FORMAT_OBJECT, Messages.getString("NestedTable"), (deployedNestedTables > 0 ? deployedNestedTables : 0)));
    }

    /**
     * The heading is always written, but a kind's line appears only when its error count is
     * non-zero. User groups are listed here even though the transferred section has no line for
     * them.
     */
    public static void printFailedObjectCount(AbstractBaseDbiDeployer deployer, StringBuilder sb) {
        sb.append(String.format("%n %S:%n", Messages.getString("DeploymentLogTransferErrors")));
        if (deployer.getCountError(DBITbpException.class, true) != 0) {
            sb.append(String.format(FORMAT_OBJECT, Messages.getString("Class"), deployer.getCountError(DBITbpException.class, false)));
        }
        if (deployer.getCountError(DBIConstraintException.class, false) != 0) {
            sb.append(String.format(FORMAT_OBJECT, Messages.getString("Constraint"), deployer.getCountError(DBIConstraintException.class, 
                    false)));
        }
        if (deployer.getCountError(DBIIndexesException.class, false) != 0) {
            sb.append(String.format(FORMAT_OBJECT, Messages.getString("Index"), deployer.getCountError(DBIIndexesException.class, false)));
        }
        if (deployer.getCountError(DBIViewException.class, false) != 0) {
            sb.append(String.format(FORMAT_OBJECT, Messages.getString("View"), deployer.getCountError(DBIViewException.class, false)));
        }
        if (deployer.getCountError(DBINestedTableException.class, false) != 0) {
            sb.append(String.format(FORMAT_OBJECT, Messages.getString("NestedTable"), deployer.getCountError(DBINestedTableException.class, 
                    false)));
        }
        if (deployer.getCountError(DBIUserGroupException.class, false) != 0) {
            sb.append(String.format(FORMAT_OBJECT, Messages.getString("UserGroup"), deployer.getCountError(DBIUserGroupException.class, 
                    false)));
        }
    }

    /**
     * For each kind with errors, writes an upper-cased heading and then each error's string form
     * on its own indented line. It ends with a newline so the logged block closes cleanly.
     */
    public static void printFailedObject(AbstractBaseDbiDeployer deployer, StringBuilder sb) {
        if (deployer.getCountError(DBITbpException.class, true) != 0) {
            sb.append(String.format("%n %S %S:", Messages.getString("DeploymentErrors"), Messages.getString("Class")));
            deployer.getErrors(DBITbpException.class).forEach(el -> sb.append(String.format("%n   %s", el)));
        }
        if (deployer.getCountError(DBIConstraintException.class, false) != 0) {
            sb.append(String.format("%n %S %S:", Messages.getString("DeploymentErrors"), Messages.getString("Constraint")));
            deployer.getErrors(DBIConstraintException.class).forEach(el -> sb.append(String.format("%n   %s", el)));
        }
        if (deployer.getCountError(DBIIndexesException.class, false) != 0) {
            sb.append(String.format("%n %S %S:", Messages.getString("DeploymentErrors"), Messages.getString("Index")));
            deployer.getErrors(DBIIndexesException.class).forEach(el -> sb.append(String.format("%n   %s", el)));
        }
        if (deployer.getCountError(DBIViewException.class, false) != 0) {
            sb.append(String.format("%n %S %S:", Messages.getString("DeploymentErrors"), Messages.getString("View")));
            deployer.getErrors(DBIViewException.class).forEach(el -> sb.append(String.format("%n   %s", el)));
        }
        if (deployer.getCountError(DBINestedTableException.class, false) != 0) {
            sb.append(String.format("%n %S %S:", Messages.getString("DeploymentErrors"), Messages.getString("NestedTable")));
            deployer.getErrors(DBINestedTableException.class).forEach(el -> sb.append(String.format("%n   %s", el)));
        }
        if (deployer.getCountError(DBIUserGroupException.class, false) != 0) {
            sb.append(String.format("%n %S %S:", Messages.getString("DeploymentErrors"), Messages.getString("UserGroup")));
            deployer.getErrors(DBIUserGroupException.class).forEach(el -> sb.append(String.format("%n   %s",el)));
        }
        sb.append(String.format("%n"));
    }

    /**
     * Reports only for AbstractBaseDbiDeployer instances whose error list holds no null element,
     * so other IDeployer implementations log nothing. Action and archive are joined after "DBI "
     * with no separator.
     */
    public static void resumeAction(IDeployer deployer, String action, String archive) {
        if (deployer instanceof AbstractBaseDbiDeployer && !((AbstractBaseDbiDeployer) deployer).getErrors(DBIElementException.class)
                                                                                                .contains(null)) {
            StringBuilder sb = new StringBuilder();
            if (action.equals(DeploymentLogger.DBIAction.DBI_DEPLOY.getAction())) {
                sb.append(String.format("%n%s%n%S %S%n%s", LINE_DASH, "DBI " + action 
                        + archive, Messages.getString("DBIDeploymentLogResult"), LINE_DASH));
            } else {
                // On non-deploy actions the header shows the errors label instead of the result
                // label. The last %S upper-cases the dash line, which leaves it unchanged.
                sb.append(String.format("%n%s%n%S %S%n%S", LINE_DASH, "DBI " +
                        action + archive + ".", Messages.getString("DeploymentErrors"), LINE_DASH));
            }
            // Transferred counts only make sense after a deploy, so other actions skip straight to
            // errors.
            if (action.equals(DeploymentLogger.DBIAction.DBI_DEPLOY.getAction())) {
                printTransferredObjects((AbstractBaseDbiDeployer)deployer, sb);
            }
            // Both failure sections are skipped when the deployer's total error count is 0,
            // leaving just the header (and counts for deploy).
            if (((AbstractBaseDbiDeployer) deployer).getCountError() > 0) {
                printFailedObjectCount(((AbstractBaseDbiDeployer)deployer), sb);
                printFailedObject(((AbstractBaseDbiDeployer)deployer), sb);
            }
            deploymentLogger.info(sb);
        }
    }
}
