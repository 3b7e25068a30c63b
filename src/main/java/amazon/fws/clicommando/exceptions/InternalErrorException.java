/*
 * Wraps a failed library call: the cause's message becomes the detail, and the cause is chained.
 */
package amazon.fws.clicommando.exceptions;

public class InternalErrorException extends CliCommandoException {
    private static final long serialVersionUID = 1L;

    public InternalErrorException(String message, Throwable cause) {
        super(cause.getMessage(), message);
        initCause(cause);
    }
}
