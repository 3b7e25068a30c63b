package amazon.fws.clicommando.processors;

import amazon.fws.clicommando.Command;
import amazon.fws.clicommando.exceptions.CliCommandoException;

/**
 * One step of running a command; the start runs them in turn.
 */
public interface CommandProcessor {
    Command process(Command command) throws CliCommandoException;
}
