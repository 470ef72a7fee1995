/*
 * Starts a loopback HTTPS server with a freshly generated self-signed key and makes every
 * HttpsURLConnection in the JVM trust it. The handler echoes the raw query and the X-Token header
 * with a non-ASCII suffix. Against it the tests check HttpGetRequest's query building, headers,
 * UTF-8 body decoding and error status.
 */
package http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/** Runs HttpGetRequest against an HTTPS server on the loopback with a certificate made for the test. */
public class HttpGetRequestTest {
    private static HttpsServer server;
    private static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        File store = new File("target/loopback.jks");
        // Deleted first, so genkeypair never meets an alias left from an earlier run.
        store.delete();
        // Runs the running JDK's keytool; the IP subject alternative name lets hostname checks
        // pass for the loopback IP the tests connect to.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keyalg", "RSA", "-alias", "loopback", "-dname", "CN=localhost", "-ext", "SAN=ip:127.0.0.1",
                "-validity", "2", "-keystore", store.getPath(), "-storepass", "secret", "-keypass", "secret")
                .inheritIO().start();
        assertEquals(0, keytool.waitFor());
        // Read as PKCS12, whatever the file's extension says.
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keys.load(in, "secret".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "secret".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The same store serves as the trust store, so the client trusts the self-signed
        // certificate.
        tmf.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        // Sets the default factory for every later HttpsURLConnection in this JVM, so
        // HttpGetRequest needs no TLS setup of its own.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());

        // Port 0 lets the system pick a free port, which is read back into base.
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", exchange -> {
            // A missing header concatenates as the text null, which the tests expect.
            String answer = exchange.getRequestURI().getRawQuery() + "|" + exchange.getRequestHeaders().getFirst("X-Token") + "|grüße";
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count, longer than the character count because of the
            // two non-ASCII letters.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "https://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Test
    public void sendsTheQueryAndHeadersAndReadsTheBodyAsUtf8() throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("q", "lux");
        // A null value is sent as a bare key with an empty value.
        params.put("empty", null);
        HttpResponse response = new HttpGetRequest(base + "/meter", params).addHeader("X-Token", "abc").execute();
        assertEquals(200, response.getStatusCode());
        assertEquals("q=lux&empty=|abc|grüße", response.getBody());
    }

    @Test
    public void encodesKeysAndValuesSoThatTheServerReadsThemWhole() throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("a b", "f/2 & 1=1 ü");
        // Form encoding turns space into +, / into %2F, & into %26, = into %3D and ü into its
        // UTF-8 bytes %C3%BC, so the server sees one pair.
        assertEquals("a+b=f%2F2+%26+1%3D1+%C3%BC|null|grüße", new HttpGetRequest(base + "/meter", params).execute().getBody());
    }

    @Test
    public void joinsTheQueryToAUrlThatHasOneWithAnAmpersand() throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("b", "2");
        assertEquals("a=1&b=2|null|grüße", new HttpGetRequest(base + "/meter?a=1", params).execute().getBody());
        // A trailing ampersand is not doubled.
        assertEquals("a=1&b=2|null|grüße", new HttpGetRequest(base + "/meter?a=1&", params).execute().getBody());
    }

    @Test
    public void anErrorStatusEndsInAnIOException() {
        try {
            // A 404 must surface as an IOException rather than as a response.
            new HttpGetRequest(base + "/missing", new LinkedHashMap<>()).execute();
            fail();
        } catch (IOException expected) {
        }
    }
}
