/*
 * Chooses the CliParamProcessor implementation for a parameter according to its configured type,
 * passing the raw command-line arguments through to it. A null config, or a type that has no case
 * here, raises ConfigurationErrorException.
 */
package amazon.fws.clicommando.processors.cliparams;

import amazon.fws.clicommando.config.ParamConfig;
import amazon.fws.clicommando.exceptions.ConfigurationErrorException;

public class CliParamProcessorFactory {

    /**
     * Builds a new processor on every call. MAP and ESCAPED_MAP get different parsers, with
     * ESCAPED_MAP going to the quoting and escaping one.
     */
    public static CliParamProcessor create(ParamConfig pc, String[] commandLineArgs) {
        CliParamProcessor cliParamProcessor = null;

        if (pc == null ) {
            throw new ConfigurationErrorException(" Null argument for ParamConfig");
        }

        switch(pc.getType()){
            case ARGUMENT:
                cliParamProcessor = new ArgumentCliParamProcessor(pc, commandLineArgs);
                break;
            case ARGUMENTS_LIST:
                cliParamProcessor = new ArgumentsCliParamProcessor(pc, commandLineArgs);
                break;
            case MULTIPLE:
                cliParamProcessor = new MultipleCliParamProcessor(pc, commandLineArgs);
                break;
            case SIMPLE:
                cliParamProcessor = new SimpleCliParamProcessor(pc, commandLineArgs);
                break;
            case SWITCH:
                cliParamProcessor = new SwitchCliParamProcessor(pc, commandLineArgs);
                break;
            case MAP:
                cliParamProcessor = new MapCliParamProcessor(pc, commandLineArgs);
                break;
            case ESCAPED_MAP:
                cliParamProcessor = new EscapingMapCliParamProcessor(pc, commandLineArgs);
                break;
            default:
                throw new ConfigurationErrorException("No implementation for: " + pc.getType().name());
        }

        return cliParamProcessor;
    }
}
