package amazon.fws.clicommando.config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One parameter of a command: how it is read from the command line and the values read.
 */
public class ParamConfig {
    public enum Type { ARGUMENT, ARGUMENTS_LIST, MULTIPLE, SIMPLE, SWITCH, MAP, ESCAPED_MAP }

    /**
     * Where a value came from: the command line, or else the credential file.
     */
    public enum InputMode { COMMAND_LINE, CREDENTIAL_FILE }

    private final String name;
    private final Type type;
    private final int index;
    private final OptionConfig option;
    private final MapConfig mapConfig = new MapConfig();
    private final List<String> values = new ArrayList<>();
    private final List<Map<String, String>> valuesMap = new ArrayList<>();
    private String value;
    private InputMode inputMode;

    /**
     * The index counts for positional parameters, which have no option.
     */
    public ParamConfig(String name, Type type, int index, OptionConfig option) {
        this.name = name;
        this.type = type;
        this.index = index;
        this.option = option;
    }

    public String getName() {
        return name;
    }

    public Type getType() {
        return type;
    }

    public int getIndex() {
        return index;
    }

    /**
     * A parameter has at most one option here; null for a positional one.
     */
    public OptionConfig getFirstOption() {
        return option;
    }

    public MapConfig getMapConfig() {
        return mapConfig;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * The values of a list parameter, ARGUMENTS_LIST or MULTIPLE.
     */
    public List<String> getValues() {
        return values;
    }

    public List<Map<String, String>> getValuesMap() {
        return valuesMap;
    }

    public InputMode getInputMode() {
        return inputMode;
    }

    public void setInputMode(InputMode inputMode) {
        this.inputMode = inputMode;
    }
}
