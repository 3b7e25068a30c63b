/*
 * Drives Main.run end to end against an in-process HTTP server on a free port. Each test copies an
 * example command file from the examples folder, points its url at that server and runs it with
 * command-line arguments. It then checks the exit code, the captured output, and the method, path,
 * query, User-Agent and Authorization that the server last saw. The static fields hold only the
 * latest request, so each check reads the call just made.
 */
package amazon.fws.clicommando;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the start on the example command files, pointed at a server that records each request.
 */
class MainTest {
    static HttpServer server;
    static String request;
    static String userAgent;
    static String authorization;

    @TempDir
    Path dir;
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    final ByteArrayOutputStream err = new ByteArrayOutputStream();

    @BeforeAll
    static void startServer() throws IOException {
        // Port 0 lets the system pick a free port; example() and the error test read it back from
        // getAddress().
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            request = exchange.getRequestMethod() + " " + exchange.getRequestURI();
            userAgent = exchange.getRequestHeaders().getFirst("User-Agent");
            authorization = exchange.getRequestHeaders().getFirst("Authorization");
            // A request containing "slow" is answered 300 ms late. One containing "missing" gets
            // 404 with the same body, and any other gets 200 with <Done/>.
            if (request.contains("slow")) {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException ignore) {
                }
            }
            byte[] body = "<Done/>".getBytes();
            exchange.sendResponseHeaders(request.contains("missing") ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @AfterAll
    static void stopServer() {
        server.stop(0);
    }

    /**
     * Copies an example with its url pointed at the server, then each edit's first text replaced
     * by its second.
     */
    String example(String name, String... edits) throws IOException {
        // The examples path is relative to the working directory, so the tests must run from the
        // project root.
        String text = Files.readString(Path.of("examples", name))
                .replace("http://localhost:8080", "http://localhost:" + server.getAddress().getPort());
        // Edits come in pairs, and an odd count throws ArrayIndexOutOfBoundsException at edits[i +
        // 1]. String.replace changes every occurrence of the first text, not only the first one.
        for (int i = 0; i < edits.length; i += 2) {
            text = text.replace(edits[i], edits[i + 1]);
        }
        return Files.writeString(dir.resolve(name), text).toString();
    }

    int run(String... args) {
        PrintStream stdout = System.out;
        PrintStream stderr = System.err;
        // Both streams are swapped for the whole call and restored in finally, so a thrown
        // exception still leaves System.out and System.err as they were. out and err belong to the
        // test instance and are not cleared between runs within one test.
        System.setOut(new PrintStream(out, true));
        System.setErr(new PrintStream(err, true));
        try {
            return Main.run(args);
        } finally {
            System.setOut(stdout);
            System.setErr(stderr);
        }
    }

    void assertFails(String message, String... args) {
        // err is cleared so the message must come from this run; out is not cleared.
        err.reset();
        assertEquals(1, run(args));
        assertTrue(err.toString().contains(message), err.toString());
    }

    @Test
    void putsASignedRequestAndPrintsTheBody() throws IOException {
        // Trace: the positional 42 fills the path and --tags Color=red becomes Tags.Color=red. The
        // scope carries the given region eu-west-1 even though setUrlRegion leaves a localhost url
        // unchanged, and it names localhost as the service.
        assertEquals(0, run(example("put-item.xml"), "42", "--tags", "Color=red", "--access-key-id", "K",
                "--secret-key", "S", "--region", "eu-west-1"));
        assertEquals("PUT /items/42?Tags.Color=red", request);
        assertEquals("<Done/>", out.toString());
        assertEquals("Amazon CLI/1.0", userAgent);
        assertTrue(authorization.matches("AWS4-HMAC-SHA256 Credential=K/\\d{8}/eu-west-1/localhost/aws4_request, "
                + "SignedHeaders=host;x-amz-date, Signature=[0-9a-f]{64}"), authorization);

        // the read timeout is seconds, not milliseconds
        assertEquals(0, run(example("get-item.xml"), "slow", "-I", "K", "-S", "S"));
    }

    @Test
    void sendsEveryOptionTypeInTheQuery() throws IOException {
        // The query follows the order in which callService visits the parameters. The two
        // positionals give Labels.1 and Labels.2, and the flag --draft gives Draft=true. Three
        // --reader values across two occurrences are numbered Readers.1 to 3, and cpu:2;mem:4
        // splits on ';' and ':'. The quoted 'dark red' arrives encoded as dark%20red.
        assertEquals(0, run(example("put-record.xml"), "r1", "alpha", "beta", "--owner", "ann", "--draft",
                "--reader", "bob", "carl", "--reader", "dan", "--limits", "cpu:2;mem:4",
                "--tags", "Color='dark red'", "Size=L", "-I", "K", "-S", "S"));
        assertEquals("PUT /records/r1?Labels.1=alpha&Labels.2=beta&Owner=ann&Draft=true&Readers.1=bob&Readers.2=carl"
                + "&Readers.3=dan&Limits.cpu=2&Limits.mem=4&Tags.Color=dark%20red&Tags.Size=L", request);
    }

    @Test
    void signsWithTheCredentialFileKeys() throws IOException {
        // Only the file supplies keys here, so the Authorization credential must name the file's
        // key id.
        Path credentials = Files.writeString(dir.resolve("credentials"), "AWSAccessKeyId=FileKey\nAWSSecretKey=FileSecret\n");
        assertEquals(0, run(example("get-item.xml"), "42", "--credential-file", credentials.toString()));
        assertEquals("GET /items/42", request);
        assertTrue(authorization.startsWith("AWS4-HMAC-SHA256 Credential=FileKey/"), authorization);
    }

    @Test
    void userAgentDropsALeadingAmazonFromTheVersion() throws IOException {
        // Replacing version 1.0 with Amazon 2.0 drops the Amazon prefix. Removing the attribute,
        // leading space included, leaves no slash and no version at all.
        run(example("get-item.xml", "version=\"1.0\"", "version=\"Amazon 2.0\""), "42", "-I", "K", "-S", "S");
        assertEquals("Amazon CLI/2.0", userAgent);
        run(example("get-item.xml", " version=\"1.0\"", ""), "42", "-I", "K", "-S", "S");
        assertEquals("Amazon CLI", userAgent);
    }

    @Test
    void mistakesPrintTheirMessageAndExitWithOne() throws IOException {
        // Each case must exit with 1 and print its message on stderr. missing gets 404 from the
        // server, and renaming the url setting leaves no base url. The last two point the url at a
        // host that cannot resolve and at a url without a scheme.
        assertFails("Unexpected server response code!  expect:200,received:404",
                example("get-item.xml"), "missing", "-I", "K", "-S", "S");
        assertFails("Cannot determine base service url.",
                example("get-item.xml", "<setting name=\"url\">", "<setting name=\"other\">"), "42");
        assertFails("Unrecognized option: --colour", example("put-item.xml"), "42", "--colour", "red");
        assertFails("Missing required keys for --tags: Color", example("put-item.xml"), "42", "--tags", "Size=L");
        assertFails("Bad request: Unterminated quoted string.", example("put-item.xml"), "42", "--tags", "Color=\"red");
        assertFails("Unknown host: no-such-host.invalid",
                example("get-item.xml", "http://localhost:" + server.getAddress().getPort(), "http://no-such-host.invalid"), "42");
        assertFails("Malformed service url: localhost:1",
                example("get-item.xml", "http://localhost:" + server.getAddress().getPort(), "localhost:1"), "42");
    }
}
