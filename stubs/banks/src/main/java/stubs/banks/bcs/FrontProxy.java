// Stand-in for the gateway's file proxy on a bank's front machine, used by the stand-ins in stubs.banks.{bcs,dlb,
// jjccb}: HTTP, <frontProxyRequst><header><type/></header><body><fileName/>[<bankFile/>]</body></frontProxyRequst> in the
// file's charset, answered <ROOT><header><returnCode/></header><body><bankMsg>Base64</bankMsg></body></ROOT>; files in a folder.
// Not the proxy's software: a plain replacement.
package stubs.banks.bcs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.jdom2.Element;

/**
 * Uploads (type "uploadFile") write bankFile, in the request's charset, under the file name into the
 * folder (the other body values go to "name.ext" as key=value lines) and answer "0000|fileName";
 * downloads (any other type) answer the file's bytes as they lie, or returnCode E404 for an unknown file.
 */
public final class FrontProxy {

    private final HttpServer server;
    private final Path folder;

    private FrontProxy(HttpServer server, Path folder) {
        this.server = server;
        this.folder = folder;
    }

    public static FrontProxy start(int port, Path folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        FrontProxy proxy = new FrontProxy(server, folder);
        server.createContext("/", proxy::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return proxy;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public Path folder() {
        return folder;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] request = exchange.getRequestBody().readAllBytes();
        java.util.regex.Matcher declared = java.util.regex.Pattern.compile("encoding=[\"']([^\"']+)[\"']")
                .matcher(new String(request, 0, Math.min(request.length, 100), StandardCharsets.ISO_8859_1));
        Charset charset = declared.find() ? Charset.forName(declared.group(1)) : StandardCharsets.UTF_8;
        Element root = Wire.parse(new String(request, charset).replaceFirst("^\\s*<\\?xml[^>]*\\?>", ""));
        Element header = root == null ? null : root.getChild("header");
        Element body = root == null ? null : root.getChild("body");
        String type = Wire.text(header, "type");
        String name = Wire.text(body, "fileName");
        Path file = name.isEmpty() ? null : folder.resolve(name).normalize();
        if (body == null || file == null || !file.startsWith(folder.normalize())) {
            answer(exchange, charset, "E400", "报文格式错误", null);
        } else if ("uploadFile".equals(type)) {
            Files.createDirectories(folder);
            Files.write(file, Wire.text(body, "bankFile").getBytes(charset));
            StringBuilder ext = new StringBuilder();
            for (Element e : body.getChildren()) {
                if (!"bankMsg".equals(e.getName()) && !"fileName".equals(e.getName()) && !"bankFile".equals(e.getName())) {
                    ext.append(e.getName()).append('=').append(e.getText()).append('\n');
                }
            }
            Files.write(folder.resolve(name + ".ext"), ext.toString().getBytes(StandardCharsets.UTF_8));
            answer(exchange, charset, "0000", "上传成功", ("0000|" + name).getBytes(charset));
        } else if (Files.isRegularFile(file)) {
            answer(exchange, charset, "0000", "下载成功", Files.readAllBytes(file));
        } else {
            answer(exchange, charset, "E404", "文件不存在" + name, null);
        }
    }

    private static void answer(HttpExchange exchange, Charset charset, String code, String msg, byte[] content) throws IOException {
        Element root = new Element("ROOT");
        Element header = Wire.add(root, "header");
        Wire.add(header, "returnCode", code);
        Wire.add(header, "returnMsg", msg);
        Wire.add(Wire.add(root, "body"), "bankMsg", content == null ? "" : java.util.Base64.getEncoder().encodeToString(content));
        send(exchange, 200, Wire.print(root, charset.name(), true).getBytes(charset));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
