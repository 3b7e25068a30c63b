/*
 * Reads a one-value option, given by either its long or its short name.
 */
package amazon.fws.clicommando.processors.cliparams;

import amazon.fws.clicommando.config.ParamConfig;

import org.apache.commons.cli.CommandLine;

/**
 * Takes the option's one value.
 */
public class SimpleCliParamProcessor extends CliParamProcessor {
    public SimpleCliParamProcessor(ParamConfig paramConfig, String[] commandLineArguments) {
        super(paramConfig, commandLineArguments);
    }

    @Override
    public void loadValuesFromCommandLine(CommandLine line) {
        String usedOption = getUsedOptionName(line, paramConfig.getFirstOption());
        if (usedOption != null) {
            // getOptionValue gives the first value, and setValue also marks the value as from the
            // command line.
            setValue(line.getOptionValue(usedOption));
        }
    }
}
