/*
 * Holds what the signer needs, built through the nested Builder: the command for its Region
 * parameter, the method, URL, key pair and headers. Each with method sets one field and returns
 * the same builder, and build passes the builder to the private constructor. Headers are copied
 * into an unmodifiable map at build time, so later builder calls do not change a built request;
 * fields left unset stay null.
 */
package amazon.fws.clicommando.httpbinding;

import amazon.fws.clicommando.Command;

import java.net.URL;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An http binding request as it is signed and sent: method, url, keys and headers.
 */
public class AwsHttpBindingRequest {
    private final Command command;
    private final String method;
    private final URL url;
    private final String accessId;
    private final String secretKey;
    private final Map<String, String> headerParameters;

    private AwsHttpBindingRequest(Builder builder) {
        command = builder.command;
        method = builder.method;
        url = builder.url;
        accessId = builder.accessId;
        secretKey = builder.secretKey;
        // The LinkedHashMap copy keeps the order in which headers were added.
        headerParameters = Collections.unmodifiableMap(new LinkedHashMap<>(builder.headerParameters));
    }

    public Command getCommand() {
        return command;
    }

    public String getMethod() {
        return method;
    }

    public URL getUrl() {
        return url;
    }

    public String getAccessId() {
        return accessId;
    }

    public String getSecretKey() {
        return secretKey;
    }

    /**
     * The headers as they stood when the request was built.
     */
    public Map<String, String> getHeaderParameters() {
        return headerParameters;
    }

    public static class Builder {
        private Command command;
        private String method;
        private URL url;
        private String accessId;
        private String secretKey;
        /**
         * Header names are kept exactly as given, so names differing only in case stay separate
         * until the signer lowercases them.
         */
        private final Map<String, String> headerParameters = new LinkedHashMap<>();

        public Builder withCommand(Command command) {
            this.command = command;
            return this;
        }

        public Builder withMethod(String method) {
            this.method = method;
            return this;
        }

        public Builder withUrl(URL url) {
            this.url = url;
            return this;
        }

        public Builder withAccessId(String accessId) {
            this.accessId = accessId;
            return this;
        }

        public Builder withSecretKey(String secretKey) {
            this.secretKey = secretKey;
            return this;
        }

        public Builder withHeaderParameter(String name, String value) {
            // Adding the same name again replaces its value but keeps its first position.
            headerParameters.put(name, value);
            return this;
        }

        /**
         * The builder can be reused; each build copies the headers as they are at that moment.
         */
        public AwsHttpBindingRequest build() {
            return new AwsHttpBindingRequest(this);
        }
    }
}
