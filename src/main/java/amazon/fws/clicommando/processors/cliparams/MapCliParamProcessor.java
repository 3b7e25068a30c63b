package amazon.fws.clicommando.processors.cliparams;

import amazon.fws.clicommando.config.OptionConfig;
import amazon.fws.clicommando.config.ParamConfig;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.cli.CommandLine;

/**
 * Reads all values of the option as one map, e.g. a=1,b=2 c=3 gives {a=1, b=2, c=3}. There is
 * no quoting: each pair is split at the first key-value separator, and a pair without one gets
 * an empty value.
 */
public class MapCliParamProcessor extends CliParamProcessor {
    public MapCliParamProcessor(ParamConfig paramConfig, String[] commandLineArguments) {
        super(paramConfig, commandLineArguments);
    }

    @Override
    public void loadValuesFromCommandLine(CommandLine line) {
        OptionConfig option = paramConfig.getFirstOption();
        String usedOption = getUsedOptionName(line, option);
        if (usedOption == null) {
            return;
        }
        String keyValueSeparator = option.getKeyValueSeparator() == null ? "=" : option.getKeyValueSeparator();
        String mapEntrySeparator = option.getMapEntrySeparator() == null ? "," : option.getMapEntrySeparator();

        Map<String, String> values = new LinkedHashMap<>();
        for (String optionValue : line.getOptionValues(usedOption)) {
            for (String pair : optionValue.split(Pattern.quote(mapEntrySeparator))) {
                if (!pair.isEmpty()) {
                    String[] keyValue = pair.split(Pattern.quote(keyValueSeparator), 2);
                    values.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
                }
            }
        }
        paramConfig.getValuesMap().add(values);
    }
}
