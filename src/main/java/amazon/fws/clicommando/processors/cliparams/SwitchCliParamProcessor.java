/*
 * Reads an option that takes no value.
 */
package amazon.fws.clicommando.processors.cliparams;

import amazon.fws.clicommando.config.ParamConfig;

import org.apache.commons.cli.CommandLine;

/**
 * An option without a value: "true" when it is given.
 */
public class SwitchCliParamProcessor extends CliParamProcessor {
    public SwitchCliParamProcessor(ParamConfig paramConfig, String[] commandLineArguments) {
        super(paramConfig, commandLineArguments);
    }

    @Override
    public void loadValuesFromCommandLine(CommandLine line) {
        if (getUsedOptionName(line, paramConfig.getFirstOption()) != null) {
            // An absent switch leaves the value null rather than "false".
            setValue("true");
        }
    }
}
