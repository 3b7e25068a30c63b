package amazon.fws.clicommando.exceptions;

import amazon.fws.clicommando.messages.ErrorMessages;

/**
 * The user's input, or what it points at, is wrong.
 */
public class BadInputException extends CliCommandoException {
    private static final long serialVersionUID = 1L;

    public BadInputException(ErrorMessages.ErrorCode errorCode, String... arguments) {
        super(errorCode.name(), errorCode.format(arguments));
    }
}
