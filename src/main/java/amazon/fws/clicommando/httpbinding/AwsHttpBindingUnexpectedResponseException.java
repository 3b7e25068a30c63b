/*
 * Raised through the response handler when the status code differs from the expected one, with the
 * same formatted text passed as both constructor arguments; e.g. expected 200 and received 404
 * give "Unexpected server response code!  expect:200,received:404".
 */
package amazon.fws.clicommando.httpbinding;

import amazon.fws.clicommando.exceptions.CliCommandoException;

/**
 * Exception indicating that the web service
 * responded with an unexpected response code
 */
public class AwsHttpBindingUnexpectedResponseException extends CliCommandoException {
    private static final long serialVersionUID = 8520491967759513116L;
    private static final String MESSAGE = "Unexpected server response code!  expect:%d,received:%d";

    AwsHttpBindingUnexpectedResponseException(int expected, int received) {
        super(formatMessage(expected, received), formatMessage(expected, received));
    }

    private static String formatMessage(int expected, int received) {
        return String.format(MESSAGE, expected, received);
    }
}
