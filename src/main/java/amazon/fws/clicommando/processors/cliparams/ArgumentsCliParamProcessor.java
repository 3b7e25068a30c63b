/*
 * Reads a list of positional arguments, from the parameter's index to the end.
 */
package amazon.fws.clicommando.processors.cliparams;

import amazon.fws.clicommando.config.ParamConfig;

import java.util.List;

import org.apache.commons.cli.CommandLine;

/**
 * Takes the positional arguments from the parameter's index on.
 */
public class ArgumentsCliParamProcessor extends CliParamProcessor {
    public ArgumentsCliParamProcessor(ParamConfig paramConfig, String[] commandLineArguments) {
        super(paramConfig, commandLineArguments);
    }

    @Override
    public void loadValuesFromCommandLine(CommandLine line) {
        List<String> arguments = line.getArgList();
        // Example: index 1 with arguments a, b, c adds b and c; values are appended to any already
        // in the list, and the input mode is not set.
        if (paramConfig.getIndex() < arguments.size()) {
            paramConfig.getValues().addAll(arguments.subList(paramConfig.getIndex(), arguments.size()));
        }
    }
}
