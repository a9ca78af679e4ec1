// Stands in for the store's middleware server (paths /MiddleWareWeb/, /TigerPayServiceWeb/,
// /RootServiceWeb/): own code, answers computed from the request and data.json beside this file.
package middleware;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class MiddlewareServer {

    /** One path's answer, computed from the request's name=value pairs and the server's data. */
    public interface Route {
        String answer(Map<String, String> params, MiddlewareServer server) throws Exception;
    }

    /** Thrown by a route to answer with an HTTP status other than 200. */
    public static class Failure extends Exception {
        final int code;

        public Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** The data file: -Dmiddleware.data=path, else stubs/server/middleware/data.json. */
    public static final File DATA_FILE = new File(System.getProperty("middleware.data", "stubs/server/middleware/data.json"));

    public final JSONObject data;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private HttpServer http;

    public MiddlewareServer() throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(DATA_FILE.toPath()), StandardCharsets.UTF_8));
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Starts a server on port (0: a free one) with every route registered. */
    public static MiddlewareServer start(int port) throws Exception {
        MiddlewareServer server = new MiddlewareServer();
        server.registerRoutes();
        for (String other : new String[]{"middleware.PayRoutes", "middleware.FaceRoutes"}) {
            try {
                Class.forName(other).getDeclaredMethod("register", MiddlewareServer.class).invoke(null, server);
            } catch (ClassNotFoundException e) {
                // not written yet
            }
        }
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        server.http.setExecutor(Executors.newCachedThreadPool());
        server.http.createContext("/", server::handle);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        MiddlewareServer server = start(Integer.parseInt(args[0]));
        System.out.println("middleware server on 127.0.0.1:" + server.port() + ", data " + DATA_FILE.getAbsolutePath());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            Map<String, String> params = parse(ex.getRequestURI().getRawQuery());
            params.putAll(parse(new String(body, StandardCharsets.UTF_8)));
            int code = 200;
            byte[] out;
            if (path.endsWith("/GetNewPackageContent")) {
                out = packageContent(params);
                if (out == null) { code = 404; out = "no such package".getBytes(StandardCharsets.UTF_8); }
            } else {
                Route route = routes.get(path);
                String text;
                if (route == null) {
                    code = 404;
                    text = "no route " + path;
                } else {
                    try {
                        text = route.answer(params, this);
                    } catch (Failure e) {
                        code = e.code;
                        text = e.getMessage();
                    } catch (Exception e) {
                        code = 500;
                        text = e.toString();
                    }
                }
                if (text == null) text = "";
                out = text.getBytes(StandardCharsets.UTF_8);
                if (code == 200 && path.startsWith("/MiddleWareWeb/")) out = Base64.getEncoder().encode(out);
            }
            ex.getResponseHeaders().set("Content-Type", code == 200 && path.endsWith("/GetNewPackageContent")
                    ? "application/vnd.android.package-archive" : "text/plain; charset=utf-8");
            ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    /** The routes of the middleware jobs (items, cashiers, members, cards, prices, orders, sync). */
    private void registerRoutes() {
        route("/MiddleWareWeb/TigerAppGetMiddleWareVersion", (p, s) -> data.getString("middleware_version"));
    }

    /** The bytes of the package named by packageGuid, or null. */
    byte[] packageContent(Map<String, String> params) throws Exception {
        JSONObject pkg = data.getJSONObject("package");
        if (!pkg.getString("packageGuid").equals(params.get("packageGuid"))) return null;
        return Files.readAllBytes(new File(DATA_FILE.getParentFile(), pkg.getString("file")).toPath());
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) bytes.write(buf, 0, n);
        return bytes.toByteArray();
    }

    /**
     * name=value pairs as the app sends them: some values URL-encoded, some raw. A pair starts at
     * an '&' followed by a name and '='; a value holding only characters URLEncoder emits is
     * decoded, any other value is taken as sent.
     */
    static Map<String, String> parse(String text) {
        Map<String, String> params = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) return params;
        for (String pair : text.split("&(?=[A-Za-z_][A-Za-z0-9_]*=)")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            String value = pair.substring(eq + 1);
            if (value.matches("[A-Za-z0-9.*_\\-+%]*")) {
                try {
                    value = URLDecoder.decode(value, StandardCharsets.UTF_8);
                } catch (IllegalArgumentException e) {
                    // a raw '%' not followed by hex digits: keep it as sent
                }
            }
            params.put(pair.substring(0, eq), value);
        }
        return params;
    }
}
