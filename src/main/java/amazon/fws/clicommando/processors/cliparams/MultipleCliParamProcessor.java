package amazon.fws.clicommando.processors.cliparams;

import amazon.fws.clicommando.config.ParamConfig;
import amazon.fws.clicommando.exceptions.CliCommandoException;

import java.util.Arrays;

import org.apache.commons.cli.CommandLine;

/**
 * Takes every value of the option, whether it is given once with several values or several
 * times.
 */
public class MultipleCliParamProcessor extends CliParamProcessor {
    public MultipleCliParamProcessor(ParamConfig paramConfig, String[] commandLineArguments) {
        super(paramConfig, commandLineArguments);
    }

    @Override
    public void loadValuesFromCommandLine(CommandLine line) throws CliCommandoException {
        String usedOption = getUsedOptionName(line, paramConfig.getFirstOption());
        if (usedOption != null) {
            paramConfig.getValues().addAll(Arrays.asList(line.getOptionValues(usedOption)));
        }
    }
}
