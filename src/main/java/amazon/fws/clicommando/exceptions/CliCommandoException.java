package amazon.fws.clicommando.exceptions;

/**
 * The base of the program's errors. The message is what the user is shown; the detail is the
 * underlying cause's text.
 */
public class CliCommandoException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    private final String detail;

    public CliCommandoException(String detail, String message) {
        super(message);
        this.detail = detail;
    }

    public String getDetail() {
        return detail;
    }
}
