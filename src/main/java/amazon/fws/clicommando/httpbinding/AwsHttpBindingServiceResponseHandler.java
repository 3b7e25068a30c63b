/*
 * Reports the result of an HTTP binding call from its status code alone. Only 200 is success; any
 * other code, other 2xx codes included, is an error whose exception carries both the expected and
 * received codes. The response, header and debug text are fixed, since the caller copies a
 * successful body straight to standard output.
 */
package amazon.fws.clicommando.httpbinding;

import amazon.fws.clicommando.exceptions.CliCommandoException;
import amazon.fws.clicommando.processors.service.ServiceResponseHandler;

public class AwsHttpBindingServiceResponseHandler implements ServiceResponseHandler {
    private static final String DUMMY_RESPONSE_XML = "<Response/>";
    private static final int EXPECTED_RESPONSE_CODE = 200;

    private final int responseCode;
    private final String url;

    public AwsHttpBindingServiceResponseHandler(int responseCode, String url) {
        this.responseCode = responseCode;
        this.url = url;
    }

    @Override
    public boolean isError() {
        return responseCode != EXPECTED_RESPONSE_CODE;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getResponse() {
        return DUMMY_RESPONSE_XML;
    }

    @Override
    public String getHeader() {
        return "";
    }

    @Override
    public CliCommandoException getException() {
        return new AwsHttpBindingUnexpectedResponseException(EXPECTED_RESPONSE_CODE, responseCode);
    }

    @Override
    public String getDebugInfo() {
        return "";
    }
}
