/*
 * A stand-in for the app's backend: the server behind com.velravo.lrls.util.URLUtils, which cannot
 * be reached here. It serves the same paths on this machine, answers in the backend's envelope
 * {code, msg, data} with the field names of the app's model classes, and works from the small data
 * file data.json next to this code (rings, albums, articles, videos, ...) plus state kept in memory
 * (saved to <dataDir>/state.json when a data dir is given). Media (ring tones, videos, images) are
 * made here in code.
 * The SMS gateway is replaced by printing the code on the console (a test may read it from
 * /debug/smsCode?phone=). Operator billing always answers unpaid / not a member; only a test's own
 * call to /debug/setVip marks a user paid.
 *
 * In-process: LocalServer.start(port) (0 = any free port) returns the port.
 * Command:    stubs/server/run.sh [port] [dataDir]   (default port 8209)
 */
package lrlsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocalServer {

    public static final int DEFAULT_PORT = 8209;
    private static HttpServer server;

    /** Starts the server on 127.0.0.1 (port 0 = any free port) and returns its port. */
    public static int start(int port) throws IOException {
        return start(port, null);
    }

    public static synchronized int start(int port, String dataDir) throws IOException {
        if (server == null) {
            Api.init(dataDir);
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", LocalServer::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "lrls-server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT, args.length > 1 ? args[1] : null);
        System.out.println("Local backend stand-in listening on http://127.0.0.1:" + port);
    }

    /** One request: its form fields (query, urlencoded or multipart) and uploaded files. */
    static class Req {
        String path, base;
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();

        String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        int i(String k, int def) {
            try {
                return Integer.parseInt(s(k));
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    /** Fields the app URL-encodes twice before the form encoding. */
    private static final String[] TWICE = {"content", "nickName", "name", "label", "logmsg"};

    private static void handle(HttpExchange ex) throws IOException {
        try {
            Req r = parse(ex);
            String path = r.path;
            Object out;
            String type = "application/json;charset=utf-8";
            if (path.startsWith("/media/")) {
                out = Media.file(path);
                type = Media.type(path);
            } else if (path.endsWith(".html")) {
                out = Media.page(path);
                type = "text/html;charset=utf-8";
            } else {
                out = Api.call(r);
                if (path.equals("/debug/smsCode")) type = "text/plain;charset=utf-8";
            }
            if (out == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else if (out instanceof byte[]) {
                send(ex, 200, type, (byte[]) out);
            } else {
                send(ex, 200, type, ((String) out).replace("{base}", r.base).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(body);
        }
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.path = ex.getRequestURI().getPath();
        String host = ex.getRequestHeaders().getFirst("Host");
        r.base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
        form(r, ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.startsWith("multipart/form-data")) {
            multipart(r, body, ct);
        } else {
            form(r, new String(body, StandardCharsets.UTF_8));
        }
        for (String k : TWICE) {
            if (r.p.containsKey(k)) r.p.put(k, dec(dec(r.p.get(k))));
        }
        if (r.path.equals("/app/log") && r.p.containsKey("type")) r.p.put("type", dec(dec(r.p.get("type"))));
        return r;
    }

    private static void form(Req r, String s) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) r.p.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
        }
    }

    private static void multipart(Req r, byte[] body, String ct) {
        String boundary = "--" + ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h);
            String data = part.substring(h + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
            String name = attr(head, "name"), file = attr(head, "filename");
            if (name == null) continue;
            if (file != null) {
                r.files.put(name, bytes);
                r.fileNames.put(name, file);
            } else {
                r.p.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
