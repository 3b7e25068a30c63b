package amazon.fws.clicommando.processors.service;

import amazon.fws.clicommando.exceptions.CliCommandoException;

/**
 * Judges a service's response.
 */
public interface ServiceResponseHandler {
    boolean isError();

    String getUrl();

    String getResponse();

    String getHeader();

    /**
     * The error to raise when isError() is true.
     */
    CliCommandoException getException();

    String getDebugInfo();
}
