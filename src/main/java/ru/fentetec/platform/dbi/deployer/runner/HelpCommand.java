/*
 * Prints usage. With no names given it prints the full usage; otherwise it prints a heading and
 * the usage for each named command in turn. Any failure while printing stops the loop and is
 * rethrown as a RuntimeException carrying the message.
 */
package ru.fentetec.platform.dbi.deployer.runner;

import com.beust.jcommander.JCommander;
import com.beust.jcommander.Parameters;
import com.beust.jcommander.ParametersDelegate;

@Parameters(commandDescription = "Вызов информации о доступных командах.")
public class HelpCommand {

    @ParametersDelegate
    private ParameterList.HelpParameters helpParams = new ParameterList.HelpParameters();

    public void printHelp(JCommander jc) {
        if (helpParams.name.isEmpty()) {
            jc.usage();
            return;
        }

        for (String name : helpParams.name) {
            try {
                jc.getConsole().println(name + ":");
                jc.getUsageFormatter().usage(name);
            } catch (Exception e) {
                throw new RuntimeException("Parameters error:" + e.getLocalizedMessage());
            }
        }
    }

}
