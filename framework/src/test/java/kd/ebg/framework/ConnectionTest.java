/*
 * A helper builds a ConnectionFactory for a loopback port and protocol, opens a connection, writes
 * one message, ends the request and reads the whole reply. Each test stands up its own peer: an
 * HttpServer, an HttpsServer with a fresh key made by keytool, or a raw ServerSocket served from a
 * thread.
 */
package kd.ebg.framework;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;

import org.junit.jupiter.api.Test;

/**
 * One exchange per protocol with a loopback peer that answers the request upper-cased: HTTP and
 * HTTPS (a POST to the factory's URI with its headers) and plain TCP.
 */
class ConnectionTest {

    private static String exchange(String protocol, int port, String message) throws Exception {
        // UTF-8 here matches the charset the peers decode and encode with.
        ConnectionFactory factory = new ConnectionFactory("127.0.0.1", port, protocol, "UTF-8", 5);
        // The URI and header matter only to the HTTP and HTTPS peers; the TCP peer ignores them.
        factory.setUri("/echo");
        factory.setHttpHeader("X-Fw", "1");
        IConnection connection = factory.createExchangeConnection();
        // Opened before either stream is taken.
        connection.openConnection();
        try (OutputStream os = connection.getOutputStream()) {
            os.write(message.getBytes(StandardCharsets.UTF_8));
            os.flush();
            // Closing the output ends the request; the TCP peer reads to end of stream, so without
            // it both sides would wait.
            os.close();
            try (InputStream is = connection.getInputStream()) {
                return new String(is.readAllBytes(), StandardCharsets.UTF_8);
            }
        } finally {
            // Closed in finally, so a failed read still releases the connection.
            connection.close();
        }
    }

    private static void echo(HttpServer server) {
        server.createContext("/echo", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The reply is the X-Fw header value, a colon and the upper-cased body, e.g. "1:ABC
            // 银行"; a missing header would print as "null".
            byte[] answer = (ex.getRequestHeaders().getFirst("X-Fw") + ":" + body.toUpperCase()).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, answer.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(answer);
            }
        });
        // The server is started here, so callers pass one that has not been started.
        server.start();
    }

    @Test
    void http() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        echo(server);
        try {
            // The Chinese characters check UTF-8 both ways; toUpperCase leaves them as they are.
            assertEquals("1:ABC 银行", exchange("HTTP", server.getAddress().getPort(), "abc 银行"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    void https() throws Exception {
        File dir = Files.createTempDirectory("fw-tls").toFile();
        File store = new File(dir, "front.p12");
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "front", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=127.0.0.1",
                "-ext", "SAN=ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "changeit")
                .inheritIO().start();
        // A non-zero exit means no keystore, so the test stops here.
        assertEquals(0, keytool.waitFor());
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Null trust managers and random source leave those to the defaults; the server only needs
        // its key.
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        echo(server);
        try {
            // a certificate the trust store does not hold is refused
            assertThrows(Exception.class, () -> exchange("HTTPS", server.getAddress().getPort(), "tls"));
            // The same PKCS12 file now serves as the trust store, so the server's own certificate
            // is in it.
            System.setProperty("javax.net.ssl.trustStore", store.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
            assertEquals("1:TLS", exchange("HTTPS", server.getAddress().getPort(), "tls"));
        } finally {
            // Cleared so later tests in the same JVM do not pick up this trust store.
            System.clearProperty("javax.net.ssl.trustStore");
            System.clearProperty("javax.net.ssl.trustStorePassword");
            server.stop(0);
        }
    }

    @Test
    void tcp() throws Exception {
        // Backlog 1 on the loopback address is enough for the single connection.
        try (ServerSocket serverSocket = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            Thread peer = new Thread(() -> {
                try (Socket socket = serverSocket.accept()) {
                    // readAllBytes returns only at end of stream, which exchange gives by closing
                    // its output.
                    String request = new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                    socket.getOutputStream().write(request.toUpperCase().getBytes(StandardCharsets.UTF_8));
                } catch (Exception ignored) {
                    // the test fails on the client side
                }
            });
            // Daemon, so a peer stuck in accept does not keep the JVM alive.
            peer.setDaemon(true);
            peer.start();
            // Only letters change case: "0042|ping" becomes "0042|PING".
            assertEquals("0042|PING", exchange("TCP", serverSocket.getLocalPort(), "0042|ping"));
        }
    }
}
