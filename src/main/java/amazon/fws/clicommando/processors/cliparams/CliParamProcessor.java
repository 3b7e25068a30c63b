package amazon.fws.clicommando.processors.cliparams;

import amazon.fws.clicommando.config.OptionConfig;
import amazon.fws.clicommando.config.ParamConfig;
import amazon.fws.clicommando.exceptions.CliCommandoException;

import org.apache.commons.cli.CommandLine;

/**
 * Reads one parameter's values from the parsed command line into its config.
 */
public abstract class CliParamProcessor {
    protected final ParamConfig paramConfig;
    protected final String[] commandLineArguments;

    protected CliParamProcessor(ParamConfig paramConfig, String[] commandLineArguments) {
        this.paramConfig = paramConfig;
        this.commandLineArguments = commandLineArguments;
    }

    public abstract void loadValuesFromCommandLine(CommandLine line) throws CliCommandoException;

    /**
     * The name, long or short, under which the option was given, or null when it was not.
     */
    protected String getUsedOptionName(CommandLine line, OptionConfig option) {
        if (option != null) {
            for (String name : new String[]{option.getLongName(), option.getShortName()}) {
                if (name != null && line.hasOption(name)) {
                    return name;
                }
            }
        }
        return null;
    }

    protected void setValue(String value) {
        paramConfig.setValue(value);
        paramConfig.setInputMode(ParamConfig.InputMode.COMMAND_LINE);
    }
}
