/*
 * Builds a JCommander parser with one command object per subcommand name, parses the arguments,
 * and then either prints help or runs the object bound to the parsed command. A parse error prints
 * its message, prints the usage of the command recognised so far if there is one, and exits with
 * status 1. Errors thrown by a command's run method other than ParameterException are not caught
 * here.
 */
package ru.fentetec.platform.dbi.deployer.runner;

import com.beust.jcommander.JCommander;
import com.beust.jcommander.ParameterException;

/**
 * The start: parses the command line and runs the chosen command.
 */
public class DeployRunner {

    public static void main(String[] args) {
        // Kept in a local as well as registered, so the same object can print help after parsing.
        HelpCommand help = new HelpCommand();
        // The first entry of CommandList.HELP is the help command's name and the rest are its
        // aliases, so HELP needs at least one entry.
        JCommander jc = JCommander.newBuilder()
            .addCommand(CommandList.DB_DEPLOY_ARCHIVE, new DeployerCommand())
            .addCommand(CommandList.DB_CLEAN_ARCHIVE, new CleanCommand())
            .addCommand(CommandList.INIT_SCHEMA, new InitSchemaCommand())
            .addCommand(CommandList.POSTPONED_ACTIONS_RUN, new PostponedRun())
            .addCommand(CommandList.MT, new MTCommand())
            .addCommand(CommandList.DB_DELETE_ARCHIVE, new DeleteCommand())
            .addCommand(CommandList.CREATE_AUDIT_PARTITION, new CreateAuditPartitionCommand())
            .addCommand(CommandList.HELP.get(0), help, CommandList.HELP.subList(1, CommandList.HELP.size()).toArray(new String[0]))
            .build();
        jc.setProgramName("java -jar dbi-deployer.jar");
        try {
            jc.parse(args);
            String command = jc.getParsedCommand();
            // Help is chosen when no command is given or when the parsed name matches any entry of
            // HELP; otherwise the command's first object is cast to Command, so each registered
            // object must implement it or a ClassCastException follows.
            if (command == null || CommandList.HELP.contains(command)) {
                help.printHelp(jc);
            } else {
                ((Command) jc.getCommands().get(command).getObjects().get(0)).run();
            }
        } catch (ParameterException e) {
            System.err.println(e.getMessage());
            // Usage is printed only when the error came after a command was recognised.
            if (jc.getParsedCommand() != null) {
                jc.getUsageFormatter().usage(jc.getParsedCommand());
            }
            System.exit(1);
        }
    }
}
