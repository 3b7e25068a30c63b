/*
 * Checks setUrlRegion. An existing region label in an amazonaws.com host is replaced, and a
 * missing one is inserted after the service name. A non-AWS host, or a null or empty region,
 * leaves the url unchanged.
 */
package amazon.fws.clicommando.util;

import static amazon.fws.clicommando.util.AwsConventionsHelper.setUrlRegion;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class AwsConventionsHelperTest {

    @Test
    void putsTheRegionIntoAnAwsHostOnly() {
        // us-east-1 is replaced and the path /x is kept after the host.
        assertEquals("https://ec2.eu-west-1.amazonaws.com/x", setUrlRegion("https://ec2.us-east-1.amazonaws.com/x", "eu-west-1"));
        assertEquals("https://iam.eu-west-1.amazonaws.com", setUrlRegion("https://iam.amazonaws.com", "eu-west-1"));
        assertEquals("http://localhost:8080/x", setUrlRegion("http://localhost:8080/x", "eu-west-1"));
        assertEquals("https://iam.amazonaws.com", setUrlRegion("https://iam.amazonaws.com", null));
        assertEquals("https://iam.amazonaws.com", setUrlRegion("https://iam.amazonaws.com", ""));
    }
}
