package amazon.fws.clicommando.processors.service;

import java.util.Map;

/**
 * A processor that calls a service, set up from the settings of the command's definition.
 */
public interface ServiceScaffold {
    void configureScaffold(Map<String, String> config);
}
