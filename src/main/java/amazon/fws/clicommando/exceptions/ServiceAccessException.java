package amazon.fws.clicommando.exceptions;

import amazon.fws.clicommando.messages.ErrorMessages;

/**
 * The service could not be reached or did not answer in time.
 */
public class ServiceAccessException extends CliCommandoException {
    private static final long serialVersionUID = 1L;

    public ServiceAccessException(String detail, ErrorMessages.ErrorCode errorCode) {
        this(detail, errorCode, new String[0]);
    }

    public ServiceAccessException(String detail, ErrorMessages.ErrorCode errorCode, String... arguments) {
        super(detail, errorCode.format(arguments));
    }
}
