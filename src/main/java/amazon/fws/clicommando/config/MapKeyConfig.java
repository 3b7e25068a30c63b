/*
 * One declared key of a map parameter: its name, and whether a map must contain it.
 */
package amazon.fws.clicommando.config;

public class MapKeyConfig {
    private final String name;
    private final boolean required;

    public MapKeyConfig(String name, boolean required) {
        this.name = name;
        this.required = required;
    }

    public String getName() {
        return name;
    }

    public boolean isRequired() {
        return required;
    }
}
