/*
 * Configures and runs one HTTP call per command for services whose parameters are bound into the
 * URL path and query string. configureScaffold reads the base url, HTTP method and uri-path
 * template into a fresh ServiceCallConfig and rejects missing values. processParameterMap then
 * adjusts that shared config from the command in a set order: the encryption-only flag, then the
 * URL with region and path parameters filled in, then the user agent. Only after that does it hand
 * the config to a new AwsHttpBindingCaller, so the caller sees the final URL and the path
 * parameters are already gone from the command.
 */
package amazon.fws.clicommando.httpbinding;

import amazon.fws.clicommando.Command;
import amazon.fws.clicommando.config.CommandConfig;
import amazon.fws.clicommando.config.ParamConfig;
import amazon.fws.clicommando.processors.service.AbstractScaffoldCallProcessor;
import amazon.fws.clicommando.processors.service.ServiceCallConfig;
import amazon.fws.clicommando.processors.service.ServiceCaller;
import amazon.fws.clicommando.processors.service.ServiceScaffold;
import amazon.fws.clicommando.util.AwsConventionsHelper;
import amazon.fws.clicommando.util.StringUtils;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Map;

/**
 * This class is used for Http Binding protocol
 *
 */
public class AwsHttpBindingCallProcessor extends AbstractScaffoldCallProcessor implements ServiceScaffold
{
    /**
     * Command parameter whose non-empty value switches encryption-only mode on or off for this
     * call.
     */
    static final String SSL_ENCRYPTION_ONLY_PARAMETER = "SSLEncryptionOnly";
    // Settings readable from config
    static final String URI_PATH = "uri-path";

    /**
     * Path template from the uri-path setting, with parameters written as {Name}; it is appended
     * after the base URL on each call.
     */
    String uriPath;

    @Override
    public void configureScaffold(Map<String, String> config) {
        // A new config is made for each configuration, so nothing from an earlier setup carries
        // over; the 30 is in seconds and the caller turns it into a read timeout.
        awsCallConfig = new ServiceCallConfig();
        uriPath = config.get(URI_PATH); 
        awsCallConfig.setTimeout(30);
        awsCallConfig.setServiceUrl(config.get("url"));
        awsCallConfig.setHttpMethod(config.get("http-method"));

        // Only null is rejected for the path, so an empty uri-path is allowed and adds nothing to
        // the base URL.
        if (uriPath == null) {
            throw new IllegalArgumentException("Cannot determine resource uri.");
        }
        if (awsCallConfig.getHttpMethod() == null || awsCallConfig.getHttpMethod().isEmpty()) {
            throw new IllegalArgumentException("Cannot determine http method.");
        }
        if (awsCallConfig.getServiceUrl() == null || awsCallConfig.getServiceUrl().isEmpty()) {
            throw new IllegalArgumentException("Cannot determine base service url.");
        }
    }

    @Override
    public void processParameterMap(Command command) {
        updateSslForEncryptionOnlyFlag(command);
        updateUriPath(command);
        setUserAgent(command);

        callService(getServiceCaller(), command);
    }

    private void updateSslForEncryptionOnlyFlag(Command command) {
        String sslEncryptFlag =
            command.getCurrentCommandConfig().getParameter(SSL_ENCRYPTION_ONLY_PARAMETER).getValue();

        // An empty or absent value keeps the current setting. Otherwise Boolean.parseBoolean gives
        // true only for "true" in any letter case, so a value such as "yes" turns the mode off.
        if(StringUtils.notEmpty(sslEncryptFlag)) {
            awsCallConfig.setSslEncryptionOnly(Boolean.parseBoolean(sslEncryptFlag));
        }
    }

    /**
     * This will go through the URI, fill in any path parameters and remove them from the command object to avoid
     * double use when creating the query string
     */
    private void updateUriPath(Command command) {
        // The base comes from awsCallConfig, so this builds on whatever URL it holds now; after
        // configureScaffold that is the bare configured url, with the region applied here.
        String originalURI = getServiceUrl(command.getCurrentCommandConfig());
        // Names come from the template, not from the command, so each name in braces is looked up
        // as a command parameter.
        Collection<String> parameterNames = getParametersFromPath(uriPath);
        CommandConfig commandConfig = command.getCurrentCommandConfig();
        StringBuilder resultingUri = new StringBuilder();
        String additionalURI = uriPath;

        // Prepare new uri with original base url in beginning
        resultingUri.append(originalURI);

        // Remove the parameters from the Command and
        // add them to the address
        for (String parameterName : parameterNames) {
            ParamConfig parameter = commandConfig.getParameter(parameterName);
            commandConfig.getParameters().remove(parameterName);
            // Every occurrence of the placeholder is replaced; e.g. template /items/{Id} with Id =
            // 42 gives /items/42.
            additionalURI = additionalURI.replace("{" + parameterName + "}", parameter.getValue());
        }

        resultingUri.append(additionalURI);
        // Overwrites the url in the shared config, which the caller later reads as its request
        // address.
        awsCallConfig.setServiceUrl(resultingUri.toString());
    }

    /**
     * Sets the user agent based on the command version, dropping a leading "Amazon" from it
     */
    private void setUserAgent(Command command) {
        String userAgent;
        // With no version, the agent is the prefix alone, with no slash.
        if (command.getVersion() == null) {
            userAgent = "Amazon CLI";
        } else {
            String version = command.getVersion().toString();
            // Only a version that starts with the same word as the prefix loses that word after
            // trimming, so the agent carries it once; a version like 1.2 gives the prefix followed
            // by /1.2.
            if (version.charAt(0) == 'A') {
                version = version.trim();
                int loc = version.indexOf("Amazon");
                if (loc == 0) {
                    version = version.substring("Amazon".length()).trim();
                }
            }
            userAgent =  "Amazon CLI/" + version;
        }
        awsCallConfig.setUserAgent(userAgent);
    }

    /**
     * Takes in uriPath and returns a collection of the names of the parameters within the uriPath
     */
    private static Collection<String> getParametersFromPath(String path) {
        Collection<String> parameterNames = new LinkedList<String>();
        // Splitting on the opening brace puts the text before the first brace at index 0, which is
        // skipped. E.g. /a/{Id}/b/{Name} gives Id}/b/ and Name}, and each is cut at the closing
        // brace to Id and Name. A path with no braces yields an empty collection.
        String[] rawParameterNames = path.split("\\{");
        for (int i = 1, iLen=rawParameterNames.length; i < iLen; i++) {
            String rawParameterName = rawParameterNames[i];
            parameterNames.add(rawParameterName.split("\\}")[0]);
        }
        return parameterNames;
    }

    @Override
    protected ServiceCaller getServiceCaller()
    {
        // A new caller is made for each call and holds this processor's config by reference.
        return new AwsHttpBindingCaller(awsCallConfig);
    }

    ServiceCallConfig getServiceCallConfig()
    {
        return awsCallConfig;
    }

    private String getServiceUrl(CommandConfig commandConfig) {
        String url = awsCallConfig.getServiceUrl();
        if (url != null) {
            String region = null;
            // Region stays null when the command has no such parameter, and the helper receives
            // that null.
            if (commandConfig.doesParameterExist("Region")) {
                region = commandConfig.getParameter("Region").getValue();
            }

            url = AwsConventionsHelper.setUrlRegion(url, region);
        }
        return url;
    }
}
