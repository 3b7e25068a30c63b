package amazon.fws.clicommando.config;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The keys that a map parameter declares, by name; "*" allows any key.
 */
public class MapConfig {
    private final Map<String, MapKeyConfig> keys = new LinkedHashMap<>();

    public Map<String, MapKeyConfig> getKeys() {
        return keys;
    }
}
