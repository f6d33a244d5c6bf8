// Stand-in for a bank's front machine or API: the base of the plain replacements in this package,
// which answer the connectors' messages on this machine's loopback address. Not a bank's software.
package stubs.banks;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * One bank interface's stand-in. Subclasses name the bank versions they serve and start their
 * server in {@link #serve(int)} with {@link #http} or {@link #tcp}.
 */
public abstract class BankStandIn {

    /** Handles one accepted TCP connection; the socket is closed afterwards. */
    public interface ConnectionHandler {
        void handle(Socket socket) throws IOException;
    }

    private int port;

    private Closeable server;

    /** The bank version ids whose bank logins this stand-in answers. */
    public abstract List<String> bankVersions();

    /** Starts the server on the port (0: a free one) and returns the port it listens on. */
    protected abstract int serve(int port) throws IOException;

    /** Takes what the settings hold for this stand-in (its bank login, shipped rows) before it starts. */
    public void load(JSONObject settings, JSONObject login) {
    }

    /** The rows the settings ship for the bank's side of this bank login (bank_side_records). */
    protected static List<JSONObject> records(JSONObject settings, JSONObject login) {
        JSONArray rows = settings.getJSONArray("bank_side_records");
        List<JSONObject> mine = new ArrayList<>();
        for (int i = 0; rows != null && i < rows.size(); i++) {
            if (login.getString("id").equals(rows.getJSONObject(i).getString("bankloginid"))) {
                mine.add(rows.getJSONObject(i));
            }
        }
        return mine;
    }

    /** A key file that the settings ship for the bank login (ebg_user_cert, Base64 of a Base64 text), or null. */
    protected static byte[] userCert(JSONObject settings, JSONObject login, String configId) {
        JSONArray rows = settings.getJSONArray("ebg_user_cert");
        for (int i = 0; rows != null && i < rows.size(); i++) {
            JSONObject r = rows.getJSONObject(i);
            if (login.getString("id").equals(r.getString("bankloginid")) && configId.equals(r.getString("configid"))) {
                String text = new String(Base64.getDecoder().decode(r.getString("filecontent")), StandardCharsets.UTF_8);
                return Base64.getMimeDecoder().decode(text.trim());
            }
        }
        return null;
    }

    /** A public key (X.509) that the settings ship for the bank login (ebg_user_cert), or null. */
    protected static PublicKey publicKey(JSONObject settings, JSONObject login, String configId) {
        byte[] key = userCert(settings, login, configId);
        try {
            return key == null ? null : KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(configId + " of bank login " + login.getString("id"), e);
        }
    }

    public BankStandIn start(int port) throws IOException {
        this.port = serve(port);
        return this;
    }

    public int port() {
        return port;
    }

    public void stop() {
        try {
            if (server != null) {
                server.close();
            }
        } catch (IOException ignored) {
            // already closed
        }
    }

    protected int http(int port, HttpHandler handler) throws IOException {
        HttpServer httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        httpServer.createContext("/", handler);
        httpServer.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        }));
        httpServer.start();
        server = () -> httpServer.stop(0);
        return httpServer.getAddress().getPort();
    }

    protected int tcp(int port, ConnectionHandler handler) throws IOException {
        ServerSocket serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket socket = serverSocket.accept();
                    Thread worker = new Thread(() -> {
                        try (Socket s = socket) {
                            handler.handle(s);
                        } catch (IOException ignored) {
                            // the client went away
                        }
                    });
                    worker.setDaemon(true);
                    worker.start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
        server = serverSocket;
        return serverSocket.getLocalPort();
    }

    protected static String body(HttpExchange exchange, Charset charset) throws IOException {
        return new String(readAll(exchange.getRequestBody()), charset);
    }

    protected static void reply(HttpExchange exchange, String body, Charset charset) throws IOException {
        byte[] bytes = body.getBytes(charset);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    protected static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
