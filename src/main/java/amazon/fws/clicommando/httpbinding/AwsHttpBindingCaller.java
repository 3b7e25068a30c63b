/*
 * Sends one signed HTTP request built from a ServiceCallConfig and copies a successful response
 * body to standard output. call assembles the URL with an encoded query string and collects Date,
 * Host, Authorization and User-Agent headers on an AwsHttpBindingRequest builder. It then records
 * the URL, and callService opens, configures and connects an HttpURLConnection. The response code
 * is wrapped in an AwsHttpBindingServiceResponseHandler kept in a field, and I/O failures are
 * turned into the tool's own exceptions by error kind. When the config asks for encryption only,
 * an HTTPS connection skips certificate and host name checks.
 */
package amazon.fws.clicommando.httpbinding;

import amazon.fws.clicommando.Command;
import amazon.fws.clicommando.exceptions.BadInputException;
import amazon.fws.clicommando.exceptions.InternalErrorException;
import amazon.fws.clicommando.exceptions.ServiceAccessException;
import amazon.fws.clicommando.messages.ErrorMessages;
import amazon.fws.clicommando.processors.service.ServiceCallConfig;
import amazon.fws.clicommando.processors.service.aws.AwsServiceCaller;
import amazon.fws.clicommando.security.AwsSignatureHelper;
import amazon.fws.clicommando.util.DateUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Generic class for making REST-ful calls: url + query parameters
 *
 */
public class AwsHttpBindingCaller extends AwsServiceCaller
{

    // Constants
    static final String PARAM_NAME_ACCESS_KEY = "AWSAccessKeyId";
    /**
     * Like the access key name above, this names the command parameter holding the secret key that
     * is given to the request builder.
     */
    static final String PARAM_NAME_SECRET_KEY = "AWSSecretKey";
    static final String HEADER_AUTHORIZATION = "Authorization";
    static final String HEADER_HOST = "Host";
    static final String HEADER_USER_AGENT = "User-Agent";

    /**
     * Computes the Authorization value; the package-private constructor lets a different signer be
     * supplied.
     */
    private final AwsHttpBindingSigner restSigner;

    public AwsHttpBindingCaller(ServiceCallConfig awsCallConfig) {
        this(new AwsHttpBindingSigner(), awsCallConfig);
    }

    AwsHttpBindingCaller(AwsHttpBindingSigner restSigner, ServiceCallConfig awsCallConfig)
    {
        this.restSigner = restSigner;
        // The config is kept by reference, so changes made to it after construction are seen by
        // call.
        this.awsCallConfig = awsCallConfig;
    }

    @Override
    public void call(Command command)
    {
        // Build the unsigned request from parameters
        URL serverAddress = getServerAddressURL(awsCallConfig.getServiceUrl(),
                                                awsCallConfig.getParameters());
        AwsHttpBindingRequest.Builder requestBuilder = new AwsHttpBindingRequest.Builder()
                .withCommand(command)
                .withMethod(awsCallConfig.getHttpMethod())
                .withUrl(serverAddress)
                .withAccessId(getAccessId(command))
                .withSecretKey(getSecretKey(command));

        // Add the date header
        addDateHeader(requestBuilder);

        // Order matters: the signer below receives the request built so far, so it sees the Date
        // and Host headers but not User-Agent, which is added afterwards.
        addHostHeader(requestBuilder, serverAddress);

        addAuthorizationHeader(requestBuilder);

        addUserAgentHeader(requestBuilder);

        // Finish
        awsRequestUrl = serverAddress.toString();
        // awsRequestUrl is set before the request is sent, so it holds the target even when
        // connecting throws.
        callService(requestBuilder.build());
    }

    private void callService(AwsHttpBindingRequest request) {

        HttpURLConnection connection = null;
        try {
            // Prepare the connection
            connection = prepareConnection(request);
            // Open up the connection to the server
            connection.connect();
            // Only status 200 counts as success; for any other code the handler reports an error
            // and the body is not read here.
            responseHandler = new AwsHttpBindingServiceResponseHandler(connection.getResponseCode(), request.getUrl().toString());
            if (!responseHandler.isError()) {
                // The body goes to standard output and is not kept by this class.
                StreamUtils.copyStreamData(connection.getInputStream(), System.out);
            }
        } catch (SocketTimeoutException e) {
            throw new ServiceAccessException(e.getMessage(), ErrorMessages.ErrorCode.COMMAND_TIMEOUT);
        } catch (UnknownHostException uhe) {
            throw new BadInputException(ErrorMessages.ErrorCode.UNKNOWN_TARGET_URL, uhe.getLocalizedMessage());
        } catch (IOException e) {
            // String.valueOf turns a null message into the text "null", so these checks never
            // dereference null. Certificate path failures become an SSL input error, a read
            // timeout reported only through the message is still a timeout, and anything else
            // counts as failing to reach the service.
            if (String.valueOf(e.getMessage()).contains("unable to find valid certification path to requested target") ||
                    String.valueOf(e.getMessage()).contains("No trusted certificate found")) {
                throw new BadInputException(ErrorMessages.ErrorCode.SSL_NOT_AUTH, e.getLocalizedMessage());
            } else if (String.valueOf(e.getMessage()).contains("Read timed out")) {
                throw new ServiceAccessException(e.getMessage(), ErrorMessages.ErrorCode.COMMAND_TIMEOUT);
            } else {
                throw new ServiceAccessException(e.getMessage(), ErrorMessages.ErrorCode.ERROR_REACHING_AWS,
                        e.getLocalizedMessage());
            }
         } finally {
            // Just destroy the connection, no need to read the rest of the data
            if (connection != null) {
                // Runs on success and on failure alike, so the connection is released even when an
                // exception is mapped above.
                connection.disconnect();
            }
        }
    }

    private HttpURLConnection prepareConnection(AwsHttpBindingRequest request)
    {
        // Open a connection
        HttpURLConnection connection   = openHttpURLConnection(request);

        try
        {
            // Throws for a method name HttpURLConnection does not accept, which is reported as an
            // internal error naming the URL.
            connection.setRequestMethod(request.getMethod());
        }
        catch (ProtocolException e)
        {
            throw new InternalErrorException("Some protocol problem reaching: " + request.getUrl().toString(), e);
        }

        // The configured timeout, in seconds, applies to reads only; no connect timeout is set.
        connection.setReadTimeout(awsCallConfig.getTimeout() * 1000);

        connection.setDoInput(true);
        connection.setUseCaches(false);

        // Add header parameters
        for (Map.Entry<String, String> paramEntry : request.getHeaderParameters().entrySet())
        {
            // setRequestProperty replaces any value already set for the same header name.
            connection.setRequestProperty(paramEntry.getKey(), paramEntry.getValue());
        }

        return connection;
    }

    private void addAuthorizationHeader(AwsHttpBindingRequest.Builder requestBuilder)
    {
        // The builder is built here part-way through and stays in use afterwards, gaining the
        // Authorization header before call builds it again.
        String authorizationValue = restSigner.signRequestAndReturnAuthorizationValue(requestBuilder.build());
        requestBuilder.withHeaderParameter(HEADER_AUTHORIZATION, authorizationValue);
    }

    private void addUserAgentHeader(AwsHttpBindingRequest.Builder requestBuilder) {
        requestBuilder.withHeaderParameter(HEADER_USER_AGENT, awsCallConfig.getUserAgent());
    }

    private static String getSecretKey(Command command)
    {
        return command.getCurrentCommandConfig().getParameter(PARAM_NAME_SECRET_KEY).getValue();
    }

    private static String getAccessId(Command command)
    {
        return command.getCurrentCommandConfig().getParameter(PARAM_NAME_ACCESS_KEY).getValue();
    }

    /**
     * Generic method for adding Host header
     */
    private static void addHostHeader(AwsHttpBindingRequest.Builder requestBuilder, URL serviceUrl)
    {
        String host = serviceUrl.getHost();

        // Editing the Host header based on if the default port is being used
        if ( (serviceUrl.getPort() != 80) && (serviceUrl.getPort() != 443) && (serviceUrl.getPort() > 0) ) {
            host = host + ":" + serviceUrl.getPort();
        }

        requestBuilder.withHeaderParameter(HEADER_HOST, host);
    }

    /**
     * Generic method for adding Date header
     */
    private static void addDateHeader(AwsHttpBindingRequest.Builder requestBuilder)
    {
        // The timestamp goes in an X-Amz-Date header rather than the standard Date header.
        requestBuilder.withHeaderParameter("X-Amz-Date", DateUtils.getFormattedTimestampV4());
    }

    /**
     * Returns the service url with the query string built from the given map of parameters
     */
    private static URL getServerAddressURL(String url, Map<String, String> queryMap) {
        String queryString = createQueryString(queryMap);

        String connectionUrl;
        // No question mark is added when there are no query parameters.
        if (!queryString.isEmpty()) {
            connectionUrl = url + "?" + queryString;
        } else {
            connectionUrl = url;
        }

        // Parse the address
        try {
            return new URL(connectionUrl);
        }
        catch (MalformedURLException e) {
            // The message shows only the text before the first slash, e.g. "https:" for an https
            // URL. When there is no slash, or it is the first character, up to 30 characters
            // followed by "..." are shown instead.
            int loc = connectionUrl.indexOf("/");
            String displayedUrl = loc <= 0
                    ? (connectionUrl.length() > 30 ? connectionUrl.substring(0, 30) + "..." : connectionUrl)
                    : connectionUrl.substring(0, loc);
            throw new BadInputException(ErrorMessages.ErrorCode.MALFORMED_URL, displayedUrl);
        }
    }

    /**
     * Returns a valid query string for a given map of parameter values.
     * Query string is encoded.
     */
    private static String createQueryString(Map<String, String> paramMap)
    {
        StringBuilder urlBld = new StringBuilder("");
        for (Map.Entry<String, String> entry : paramMap.entrySet())
        {
            // Only values are URL encoded, keys go in as given, and pairs follow the map's
            // iteration order; e.g. {a=1, b=2} gives a=1&b=2 once the trailing ampersand is
            // removed.
            urlBld.append(entry.getKey()+"="+ AwsSignatureHelper.urlEncode(entry.getValue(),false)+"&");
        }
        // Drops the trailing ampersand; an empty map leaves an empty string.
        if (urlBld.length() != 0) urlBld.deleteCharAt(urlBld.length() - 1);
        return urlBld.toString();
    }

    /**
     * Encryption only: the server's certificate and host name are taken without being verified.
     */
    private static void trustAnyServer(HttpsURLConnection connection)
    {
        // Both check methods return without throwing, so every certificate chain is accepted.
        X509TrustManager trustAny = new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) { }
            public void checkServerTrusted(X509Certificate[] chain, String authType) { }
            public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
        };
        try
        {
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers and a null random source leave those to the platform defaults.
            context.init(null, new TrustManager[]{trustAny}, null);
            connection.setSSLSocketFactory(context.getSocketFactory());
        }
        catch (GeneralSecurityException e)
        {
            throw new InternalErrorException("Cannot set up an encryption only connection.", e);
        }
        // Every host name is accepted as well; both settings apply to this connection only.
        connection.setHostnameVerifier((host, session) -> true);
    }

    protected HttpURLConnection openHttpURLConnection(AwsHttpBindingRequest request)
    {
        try
        {
            // openConnection does not contact the server yet; that happens on connect in
            // callService.
            HttpURLConnection connection = (HttpURLConnection)request.getUrl().openConnection();
            // Plain HTTP URLs are not affected by the flag.
            if (awsCallConfig.isSslEncryptionOnly() && connection instanceof HttpsURLConnection) {
                trustAnyServer((HttpsURLConnection) connection);
            }
            return connection;
        }
        catch (IOException e)
        {
            throw new ServiceAccessException(e.getMessage(), ErrorMessages.ErrorCode.ERROR_REACHING_AWS,
                                             e.getLocalizedMessage());
        }
    }
}
