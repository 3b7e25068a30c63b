package amazon.fws.clicommando.policy;

import amazon.fws.clicommando.config.ParamConfig.InputMode;

/**
 * Values count as given on the command line only when all of them were.
 */
public class InputModeSelectionPolicy implements SelectionPolicy<InputMode> {
    @Override
    public InputMode select(InputMode[] candidates) {
        for (InputMode mode : candidates) {
            if (mode != InputMode.COMMAND_LINE) {
                return InputMode.CREDENTIAL_FILE;
            }
        }
        return InputMode.COMMAND_LINE;
    }
}
