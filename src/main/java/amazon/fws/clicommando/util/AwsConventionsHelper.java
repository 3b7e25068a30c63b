package amazon.fws.clicommando.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AwsConventionsHelper {
    // scheme://service, an optional .region, then .amazonaws.com
    private static final Pattern AWS_HOST = Pattern.compile("^([^:/]+://[^./:]+)(\\.[^./:]+)?(\\.amazonaws\\.com)(?=[:/]|$)");

    /**
     * Puts the region into a service.amazonaws.com or service.region.amazonaws.com host. Any other
     * host, or a null or empty region, leaves the url as it is.
     */
    public static String setUrlRegion(String url, String region) {
        Matcher matcher = AWS_HOST.matcher(url);
        if (StringUtils.isEmpty(region) || !matcher.find()) {
            return url;
        }
        return matcher.group(1) + "." + region + matcher.group(3) + url.substring(matcher.end());
    }
}
