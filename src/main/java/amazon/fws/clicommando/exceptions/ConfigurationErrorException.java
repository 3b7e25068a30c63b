/*
 * The single message serves as both the detail and the text shown to the user.
 */
package amazon.fws.clicommando.exceptions;

/**
 * The command's definition is wrong.
 */
public class ConfigurationErrorException extends CliCommandoException {
    private static final long serialVersionUID = 1L;

    public ConfigurationErrorException(String message) {
        super(message, message);
    }
}
