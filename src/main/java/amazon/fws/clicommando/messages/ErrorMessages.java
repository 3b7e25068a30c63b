/*
 * Holds the user-facing text for each error code. The exceptions take a code and its arguments and
 * call format to build the message the user sees.
 */
package amazon.fws.clicommando.messages;

public class ErrorMessages {

    /**
     * Each text is filled with its arguments in order; arguments beyond its placeholders are not
     * shown.
     */
    public enum ErrorCode {
        COMMAND_TIMEOUT("The service did not answer in time."),
        UNKNOWN_TARGET_URL("Unknown host: %s"),
        SSL_NOT_AUTH("The server's certificate could not be verified; set SSLEncryptionOnly to true"
                + " to accept it for an encrypted connection only. (%s)"),
        ERROR_REACHING_AWS("Error reaching the service: %s"),
        MALFORMED_URL("Malformed service url: %s"),
        BAD_CREDENTIALS_IN_FILE("The credential file %s must hold both AWSAccessKeyId and AWSSecretKey."),
        FILE_NOT_FOUND("File not found: %s"),
        ILLEGAL_MAP_KEYS("Illegal keys for %s: %s"),
        MISSING_MAP_KEYS("Missing required keys for %s: %s"),
        BAD_REQUEST("Bad request: %s");

        private final String text;

        ErrorCode(String text) {
            this.text = text;
        }

        public String format(String... arguments) {
            // The cast passes the arguments as the varargs array, not as one object; fewer
            // arguments than %s placeholders makes String.format throw
            // MissingFormatArgumentException.
            return String.format(text, (Object[]) arguments);
        }
    }
}
