package amazon.fws.clicommando;

import amazon.fws.clicommando.config.CommandConfig;

/**
 * One command as read from its definition file: its parameters and its version text.
 */
public class Command {
    private final CommandConfig commandConfig;
    private final String version;

    /**
     * A null version means the definition gives none.
     */
    public Command(CommandConfig commandConfig, String version) {
        this.commandConfig = commandConfig;
        this.version = version;
    }

    public CommandConfig getCurrentCommandConfig() {
        return commandConfig;
    }

    public String getVersion() {
        return version;
    }
}
