package amazon.fws.clicommando.config;

import amazon.fws.clicommando.security.SecurityKeys;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The parameters of a command, keyed by name in declaration order, and the security keys
 * registered for it.
 */
public class CommandConfig {
    private final Map<String, ParamConfig> parameters = new LinkedHashMap<>();
    private final List<SecurityKeys> securityKeys = new ArrayList<>();

    /**
     * Returns null when the command does not declare the parameter.
     */
    public ParamConfig getParameter(String name) {
        return parameters.get(name);
    }

    /**
     * The live map: what is removed from it is gone for getParameter too.
     */
    public Map<String, ParamConfig> getParameters() {
        return parameters;
    }

    public Map<String, ParamConfig> getParameterMap() {
        return getParameters();
    }

    public boolean doesParameterExist(String name) {
        return parameters.containsKey(name);
    }

    /**
     * The positional parameters, ARGUMENT and ARGUMENTS_LIST, by index.
     */
    public Collection<ParamConfig> getArgumentsSortedByIndex() {
        return parameters.values().stream().filter(p -> p.getFirstOption() == null)
                .sorted(Comparator.comparingInt(ParamConfig::getIndex)).collect(Collectors.toList());
    }

    /**
     * The parameters read from options, by the name that the option is known by.
     */
    public Collection<ParamConfig> getParamsSortedByOptions() {
        return parameters.values().stream().filter(p -> p.getFirstOption() != null)
                .sorted(Comparator.comparing(p -> p.getFirstOption().getName())).collect(Collectors.toList());
    }

    public List<SecurityKeys> getSecurityKeys() {
        return securityKeys;
    }
}
