/*
 * Rejects MAP and ESCAPED_MAP parameters whose parsed value maps contain keys that their MapConfig
 * does not declare, or lack keys it marks as required. process checks the positional arguments
 * first and then the options. For each parameter, every value map is compared with the key
 * configuration, and offending key names are collected in two lists held by the processor
 * instance. After each parameter, illegal keys are reported before missing ones.
 */
package amazon.fws.clicommando.processors;

import amazon.fws.clicommando.Command;
import amazon.fws.clicommando.config.CommandConfig;
import amazon.fws.clicommando.config.MapConfig;
import amazon.fws.clicommando.config.MapKeyConfig;
import amazon.fws.clicommando.config.ParamConfig;
import amazon.fws.clicommando.exceptions.BadInputException;
import amazon.fws.clicommando.exceptions.CliCommandoException;
import amazon.fws.clicommando.messages.ErrorMessages;
import amazon.fws.clicommando.util.HelpUtils;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class MapValidatorCommandProcessor implements CommandProcessor {
    /**
     * Offending key names accumulate here across every parameter this instance checks; a non-empty
     * list after a parameter stops processing with an exception.
     */
    List<String> missingEntries = new Vector<>();
    List<String> illegalEntries = new Vector<>();

    @Override
    public Command process(Command command) throws CliCommandoException {
        CommandConfig commandConfig = command.getCurrentCommandConfig();

        checkParameters(commandConfig.getArgumentsSortedByIndex());
        checkParameters(commandConfig.getParamsSortedByOptions());

        return command;
    }

    private void checkParameters(Collection<ParamConfig> parameters) {
        for (ParamConfig param : parameters) {

            if (param.getType() == ParamConfig.Type.MAP || param.getType() == ParamConfig.Type.ESCAPED_MAP) {
                List<Map<String, String>> valuesMaps = param.getValuesMap();
                for (Map<String, String> valuesMap : valuesMaps) {
                    MapConfig mapConfig = param.getMapConfig();
                    checkMissingEntries(valuesMap, mapConfig.getKeys());
                    checkIllegalEntries(valuesMap, mapConfig.getKeys());
                }
            }

            // Because this runs after every parameter, the first offending parameter throws, and
            // illegal keys take precedence over missing ones.
            if (illegalEntries.size() != 0) {
                throw new BadInputException(ErrorMessages.ErrorCode.ILLEGAL_MAP_KEYS,
                        HelpUtils.printLongOrShortValueOption("", param), createErrorInfo(illegalEntries));
            }
            if (missingEntries.size() != 0) {
                throw new BadInputException(ErrorMessages.ErrorCode.MISSING_MAP_KEYS,
                        HelpUtils.printLongOrShortValueOption("", param), createErrorInfo(missingEntries));
            }
        }
    }

    /**
     * A null or empty key configuration, or a "*" entry, allows any key. Example: declared keys
     * {a, b} and values {a=1, c=2} record c as illegal.
     */
    private void checkIllegalEntries(Map<String, String> valuesMap, Map<String, MapKeyConfig> keys) {
        if (keys == null || keys.size() == 0 || keys.get("*") != null) {
            return;
        } else if (keys != null && keys.size() != 0) {
            for (String key : valuesMap.keySet()) {
                if (keys.get(key) == null) {
                    illegalEntries.add(key);
                }
            }
        }
    }

    /**
     * A required key absent from the values map is recorded; a null values map records every
     * required key. Example: required {a, b} and values {a=1} record b.
     */
    private void checkMissingEntries(Map<String, String> valuesMap, Map<String, MapKeyConfig> keys) {
        if (keys != null && keys.size() != 0) {
            for (MapKeyConfig key : keys.values()) {
                if (key.isRequired() && (valuesMap == null || !valuesMap.containsKey(key.getName()))) {
                    missingEntries.add(key.getName());
                }
            }
        }
    }

    /**
     * Joins the non-null names, each followed by a space; for example ["a", "b"] gives "a b ".
     */
    private String createErrorInfo(List<String> arguments) {
        StringBuilder sb = new StringBuilder();
        for (String val : arguments) {
            if (val != null) {
                sb.append(val + " ");
            }
        }

        return sb.toString();
    }

}
