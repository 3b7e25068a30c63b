package amazon.fws.clicommando.config;

/**
 * The command-line option that a parameter is read from. Null separators and quote characters
 * leave the defaults to the parameter's processor.
 */
public class OptionConfig {
    private final String longName;
    private final String shortName;
    private final String keyValueSeparator;
    private final String mapEntrySeparator;
    private final String valueQuoteChar;

    public OptionConfig(String longName, String shortName, String keyValueSeparator,
                        String mapEntrySeparator, String valueQuoteChar) {
        this.longName = longName;
        this.shortName = shortName;
        this.keyValueSeparator = keyValueSeparator;
        this.mapEntrySeparator = mapEntrySeparator;
        this.valueQuoteChar = valueQuoteChar;
    }

    public String getLongName() {
        return longName;
    }

    public String getShortName() {
        return shortName;
    }

    /**
     * The long name, or the short one when there is no long name.
     */
    public String getName() {
        return longName != null ? longName : shortName;
    }

    public String getKeyValueSeparator() {
        return keyValueSeparator;
    }

    public String getMapEntrySeparator() {
        return mapEntrySeparator;
    }

    public String getValueQuoteChar() {
        return valueQuoteChar;
    }
}
