package amazon.fws.clicommando.processors.service;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * How one service call is made: where, how, and with which query parameters.
 */
public class ServiceCallConfig {
    private final Map<String, String> parameters = new LinkedHashMap<>();
    private int timeout;
    private String serviceUrl;
    private String httpMethod;
    private boolean sslEncryptionOnly;
    private String userAgent;

    /**
     * The read timeout, in seconds.
     */
    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    public void setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    public String getHttpMethod() {
        return httpMethod;
    }

    public void setHttpMethod(String httpMethod) {
        this.httpMethod = httpMethod;
    }

    /**
     * True when an https connection only needs to be encrypted: the server's certificate is then
     * not verified.
     */
    public boolean isSslEncryptionOnly() {
        return sslEncryptionOnly;
    }

    public void setSslEncryptionOnly(boolean sslEncryptionOnly) {
        this.sslEncryptionOnly = sslEncryptionOnly;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    /**
     * The query parameters, by name.
     */
    public Map<String, String> getParameters() {
        return parameters;
    }
}
