package amazon.fws.clicommando.util;

import amazon.fws.clicommando.config.OptionConfig;
import amazon.fws.clicommando.config.ParamConfig;

public class HelpUtils {

    /**
     * The prefix, then the parameter's option as typed: --long, else -short; a positional
     * parameter is named instead.
     */
    public static String printLongOrShortValueOption(String prefix, ParamConfig param) {
        OptionConfig option = param.getFirstOption();
        if (option == null) {
            return prefix + param.getName();
        }
        return prefix + (option.getLongName() != null ? "--" + option.getLongName() : "-" + option.getShortName());
    }
}
