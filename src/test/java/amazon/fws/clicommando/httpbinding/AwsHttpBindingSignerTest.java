/*
 * Checks the AWS4-HMAC-SHA256 Authorization value that AwsHttpBindingSigner builds for a fixed GET
 * request, key pair and header set. The fixed X-Amz-Date header makes the expected signature
 * constant, so any change to the canonical request, scope or key derivation changes the hex.
 */
package amazon.fws.clicommando.httpbinding;

import static org.junit.jupiter.api.Assertions.assertEquals;

import amazon.fws.clicommando.Command;
import amazon.fws.clicommando.config.CommandConfig;

import java.net.URL;

import org.junit.jupiter.api.Test;

class AwsHttpBindingSignerTest {

    @Test
    void signsThePublishedExample() throws Exception {
        AwsHttpBindingRequest request = new AwsHttpBindingRequest.Builder()
                .withCommand(new Command(new CommandConfig(), null))
                .withMethod("GET")
                .withUrl(new URL("https://iam.amazonaws.com/?Action=ListUsers&Version=2010-05-08"))
                .withAccessId("AKIDEXAMPLE")
                .withSecretKey("wJalrXUtnFEMI/K7MDENG+bPxRfiCYEXAMPLEKEY")
                .withHeaderParameter("Content-Type", "application/x-www-form-urlencoded; charset=utf-8")
                .withHeaderParameter("Host", "iam.amazonaws.com")
                .withHeaderParameter("X-Amz-Date", "20150830T123600Z")
                .build();
        // The scope region is us-east-1 though the host names none, and the service iam matches
        // the host's first label. Signed header names appear lowercase and sorted.
        assertEquals("AWS4-HMAC-SHA256 Credential=AKIDEXAMPLE/20150830/us-east-1/iam/aws4_request, "
                + "SignedHeaders=content-type;host;x-amz-date, "
                + "Signature=5d672d79c15b13162d9279b0855cfba6789a8edb4c82c400e06b5924a6f2b5d7",
                new AwsHttpBindingSigner().signRequestAndReturnAuthorizationValue(request));
    }
}
