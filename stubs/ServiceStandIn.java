// A stand-in for the REST service that the commands call, not that service itself. It checks each
// request's AWS Signature Version 4 against one key, keeps items in memory by path (PUT stores the
// query parameters, GET returns them, DELETE removes them) and prints each request.
// Run: java stubs/ServiceStandIn.java <port> <access-key-id> <secret-key> [https]
// With "https" it serves a self-signed certificate that it makes with the JDK's keytool.

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ServiceStandIn {
    static final Pattern AUTHORIZATION =
            Pattern.compile("AWS4-HMAC-SHA256 Credential=([^/]*)/([^,]*), SignedHeaders=([^,]*), Signature=(\\w+)");
    static final Map<String, Map<String, String>> items = new ConcurrentHashMap<>();
    static String accessKeyId;
    static String secretKey;

    public static void main(String[] args) throws Exception {
        accessKeyId = args[1];
        secretKey = args[2];
        InetSocketAddress address = new InetSocketAddress("localhost", Integer.parseInt(args[0]));
        HttpServer server;
        if (args.length > 3 && args[3].equals("https")) {
            HttpsServer httpsServer = HttpsServer.create(address, 0);
            httpsServer.setHttpsConfigurator(new HttpsConfigurator(selfSignedContext()));
            server = httpsServer;
        } else {
            server = HttpServer.create(address, 0);
        }
        server.createContext("/", ServiceStandIn::handle);
        server.start();
        System.out.println("Listening on port " + args[0]);
    }

    static SSLContext selfSignedContext() throws Exception {
        Path store = Files.createTempDirectory("stand-in").resolve("keystore.p12");
        char[] password = "stand-in".toCharArray();
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "stand-in", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost",
                "-validity", "2", "-storetype", "PKCS12", "-keystore", store.toString(), "-storepass", "stand-in")
                .inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(store)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
        keyManagers.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    static void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        Headers headers = exchange.getRequestHeaders();
        System.out.println(method + " " + path + " query=" + query + " Host=" + headers.getFirst("Host")
                + " User-Agent=" + headers.getFirst("User-Agent"));

        Map<String, String> parameters = new TreeMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] nameValue = pair.split("=", 2);
                parameters.put(decode(nameValue[0]), nameValue.length > 1 ? decode(nameValue[1]) : "");
            }
        }
        String error = checkSignature(method, path, parameters, headers);
        if (error != null) {
            reply(exchange, 403, "<Error><Code>" + error + "</Code></Error>");
            return;
        }
        Map<String, String> item = switch (method) {
            case "PUT" -> {
                items.put(path, parameters);
                yield parameters;
            }
            case "DELETE" -> items.remove(path);
            default -> items.get(path);
        };
        if (item == null || item.isEmpty() && !method.equals("PUT")) {
            reply(exchange, 404, "<Error><Code>NotFound</Code></Error>");
            return;
        }
        StringBuilder xml = new StringBuilder("<Item path=\"" + escape(path) + "\">");
        item.forEach((name, value) -> xml.append("<Parameter name=\"").append(escape(name)).append("\">")
                .append(escape(value)).append("</Parameter>"));
        reply(exchange, 200, xml.append("</Item>").toString());
    }

    /**
     * Returns null for a good signature, else the error code.
     */
    static String checkSignature(String method, String path, Map<String, String> parameters, Headers headers) {
        Matcher authorization = AUTHORIZATION.matcher(String.valueOf(headers.getFirst("Authorization")));
        if (!authorization.matches() || !authorization.group(1).equals(accessKeyId)) {
            return "InvalidClientTokenId";
        }
        String scope = authorization.group(2);
        String signedHeaders = authorization.group(3);
        StringBuilder canonicalHeaders = new StringBuilder();
        for (String name : signedHeaders.split(";")) {
            canonicalHeaders.append(name).append(':').append(String.valueOf(headers.getFirst(name)).trim()).append('\n');
        }
        Map<String, String> canonicalQuery = new TreeMap<>();
        parameters.forEach((name, value) -> canonicalQuery.put(encode(name), encode(value)));
        StringBuilder queryText = new StringBuilder();
        canonicalQuery.forEach((name, value) -> queryText.append(queryText.length() > 0 ? "&" : "").append(name).append('=').append(value));

        // The payload hash here is always that of an empty body, whatever the request carries. AWS
        // Signature Version 4 hashes the actual payload, so a signer that hashes the real body of
        // a non-empty request gets SignatureDoesNotMatch here.
        String canonicalRequest = String.join("\n", method, encode(path).replace("%2F", "/"), queryText,
                canonicalHeaders, signedHeaders, sha256(""));
        // X-Amz-Date and the scope are only fed into the signature. Unlike AWS, which rejects a
        // request whose time is too far from its clock, whose scope date differs from X-Amz-Date,
        // or whose scope region or service does not fit the endpoint, this class accepts any of
        // them.
        String stringToSign = String.join("\n", "AWS4-HMAC-SHA256", headers.getFirst("X-Amz-Date"), scope,
                sha256(canonicalRequest));
        byte[] key = ("AWS4" + secretKey).getBytes(StandardCharsets.UTF_8);
        for (String part : scope.split("/")) {
            key = hmac(key, part);
        }
        return HexFormat.of().formatHex(hmac(key, stringToSign)).equals(authorization.group(4)) ? null : "SignatureDoesNotMatch";
    }

    static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String sha256(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] hmac(byte[] key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = (body + "\n").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
