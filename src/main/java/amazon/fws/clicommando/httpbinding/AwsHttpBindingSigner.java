/*
 * Computes the Authorization header value for a request. A canonical request is built from the
 * method, the encoded path, the re-encoded sorted query, the lowercased sorted headers and the
 * hash of an empty payload. Its hash, with the date and scope, forms the string to sign. The
 * signing key comes from chaining HMACs over the scope parts, starting from "AWS4" plus the secret
 * key. The service name in the scope is the first label of the host.
 */
package amazon.fws.clicommando.httpbinding;

import amazon.fws.clicommando.config.ParamConfig;
import amazon.fws.clicommando.exceptions.InternalErrorException;
import amazon.fws.clicommando.security.AwsSignatureHelper;
import amazon.fws.clicommando.util.StringUtils;

import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs a request with AWS Signature Version 4, over the headers that it holds and an empty
 * payload. The X-Amz-Date header gives the time.
 */
public class AwsHttpBindingSigner {
    private static final String ALGORITHM = "AWS4-HMAC-SHA256";
    private static final String DEFAULT_REGION = "us-east-1";

    public String signRequestAndReturnAuthorizationValue(AwsHttpBindingRequest request) {
        URL url = request.getUrl();
        // The header must be set before signing, since its first eight characters become the date
        // part of the scope.
        String amzDate = request.getHeaderParameters().get("X-Amz-Date");
        // Example: host sqs.eu-west-1.amazonaws.com gives the service sqs and, through getRegion,
        // the region eu-west-1, so the scope is date/eu-west-1/sqs/aws4_request.
        String scope = amzDate.substring(0, 8) + "/" + getRegion(request) + "/" + url.getHost().split("\\.")[0]
                + "/aws4_request";

        // TreeMap sorts by lowercased name, so two headers differing only in case collapse into
        // the one added later.
        Map<String, String> headers = new TreeMap<>();
        request.getHeaderParameters().forEach((name, value) ->
                headers.put(name.toLowerCase(Locale.ROOT), value.trim().replaceAll(" +", " ")));
        String signedHeaders = String.join(";", headers.keySet());
        StringBuilder canonicalHeaders = new StringBuilder();
        // Each header line ends in a newline, and join adds one more, leaving an empty line before
        // the signed header list.
        headers.forEach((name, value) -> canonicalHeaders.append(name).append(':').append(value).append('\n'));

        // An empty path is signed as "/".
        String path = url.getPath().isEmpty() ? "/" : url.getPath();
        String canonicalRequest = String.join("\n", request.getMethod(), AwsSignatureHelper.urlEncode(path, true),
                canonicalQuery(url.getQuery()), canonicalHeaders, signedHeaders, hash(""));
        String stringToSign = String.join("\n", ALGORITHM, amzDate, scope, hash(canonicalRequest));

        byte[] key = ("AWS4" + request.getSecretKey()).getBytes(StandardCharsets.UTF_8);
        // The scope splits into date, region, service and aws4_request; each HMAC is keyed by the
        // previous result, so the order cannot change.
        for (String part : scope.split("/")) {
            key = hmac(key, part);
        }
        // HexFormat.of gives lowercase hex digits.
        return ALGORITHM + " Credential=" + request.getAccessId() + "/" + scope + ", SignedHeaders=" + signedHeaders
                + ", Signature=" + HexFormat.of().formatHex(hmac(key, stringToSign));
    }

    /**
     * The Region parameter when it has a value, else the region label of a
     * service.region.amazonaws.com host, else us-east-1.
     */
    private static String getRegion(AwsHttpBindingRequest request) {
        ParamConfig region = request.getCommand().getCurrentCommandConfig().getParameter("Region");
        if (region != null && StringUtils.notEmpty(region.getValue())) {
            return region.getValue();
        }
        String host = request.getUrl().getHost();
        String[] labels = host.split("\\.");
        // Four labels ending in amazonaws.com give the second label, so
        // sqs.eu-west-1.amazonaws.com gives eu-west-1 while sqs.amazonaws.com falls back to
        // us-east-1.
        return labels.length == 4 && host.endsWith(".amazonaws.com") ? labels[1] : DEFAULT_REGION;
    }

    /**
     * Each name and value encoded anew, sorted by name, then value.
     */
    private static String canonicalQuery(String rawQuery) {
        if (StringUtils.isEmpty(rawQuery)) {
            return "";
        }
        return Arrays.stream(rawQuery.split("&"))
                .map(pair -> {
                    // The limit of 2 keeps any later '=' in the value, and a pair without '=' gets
                    // an empty value; pairs are then sorted by name and, for equal names, by
                    // value.
                    String[] nameValue = pair.split("=", 2);
                    return new String[]{encodeAgain(nameValue[0]), encodeAgain(nameValue.length > 1 ? nameValue[1] : "")};
                })
                .sorted(Comparator.<String[], String>comparing(pair -> pair[0]).thenComparing(pair -> pair[1]))
                .map(pair -> pair[0] + "=" + pair[1])
                .collect(Collectors.joining("&"));
    }

    private static String encodeAgain(String encoded) {
        // Decoding first keeps an already encoded value from being encoded twice; URLDecoder also
        // turns '+' into a space.
        return AwsSignatureHelper.urlEncode(URLDecoder.decode(encoded, StandardCharsets.UTF_8), false);
    }

    private static String hash(String text) {
        try {
            return HexFormat.of().formatHex(
                    MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            // The cause's message becomes the exception's detail.
            throw new InternalErrorException("Cannot sign the request.", e);
        }
    }

    private static byte[] hmac(byte[] key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new InternalErrorException("Cannot sign the request.", e);
        }
    }
}
