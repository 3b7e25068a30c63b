package amazon.fws.clicommando.security;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class AwsSignatureHelper {

    /**
     * Percent-encodes all but the unreserved characters A-Z a-z 0-9 - _ . ~, as AWS signing
     * expects; a path keeps its '/' too.
     */
    public static String urlEncode(String value, boolean path) {
        String encoded = URLEncoder.encode(value, StandardCharsets.UTF_8)
                .replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        return path ? encoded.replace("%2F", "/") : encoded;
    }
}
