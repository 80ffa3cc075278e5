/*
 * Command-line tokens that select runner commands, each starting with a dash. Help accepts any of
 * three aliases, held in a fixed-size list.
 */
package ru.fentetec.platform.dbi.deployer.runner;

import java.util.Arrays;
import java.util.List;

public class CommandList {
    public static final String DB_DEPLOY_ARCHIVE = "-deploy";
    public static final String DB_CLEAN_ARCHIVE = "-clean";
    public static final String INIT_SCHEMA = "-init";
    public static final String POSTPONED_ACTIONS_RUN = "-postponed_actions_run";
    public static final String MT = "-mt";
    public static final String DB_DELETE_ARCHIVE = "-delete";
    public static final String CREATE_AUDIT_PARTITION = "-create_audit_partitions";
    public static final List<String> HELP = Arrays.asList("-help", "-h", "-?");
}
