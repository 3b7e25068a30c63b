/*
 * Reads a positional parameter from the arguments left after the options were parsed.
 */
package amazon.fws.clicommando.processors.cliparams;

import amazon.fws.clicommando.config.ParamConfig;

import org.apache.commons.cli.CommandLine;

/**
 * Takes the positional argument at the parameter's index, when there is one.
 */
public class ArgumentCliParamProcessor extends CliParamProcessor {
    public ArgumentCliParamProcessor(ParamConfig paramConfig, String[] commandLineArguments) {
        super(paramConfig, commandLineArguments);
    }

    @Override
    public void loadValuesFromCommandLine(CommandLine line) {
        String[] arguments = line.getArgs();
        // An index past the last argument leaves the value and its input mode unset.
        if (paramConfig.getIndex() < arguments.length) {
            setValue(arguments[paramConfig.getIndex()]);
        }
    }
}
