package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the servers the app and its SDK call (the app's backend, the video catalogue, the
 * phone-number location service, the ad / attribution / analytics services). It listens on
 * 127.0.0.1 only; {@link #start()} points the app at it through the one setting, the system
 * property {@value #HOST_PROPERTY}. Each area registers its routes in {@link #start()}; the data
 * they serve comes from the files in stubs/data.
 */
public final class StubServer {
    public static final String HOST_PROPERTY = "ldx.host";

    /** One request as a route sees it: method, path (without the leading slash), query, body. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final String body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        Request(String method, String path, Map<String, String> query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }
    }

    /** A route's answer. */
    public static final class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(String json) {
            return new Response(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        /** The servers' envelope {"code", "message", "data"}; no data field when data is null. */
        public static Response result(int code, String message, JsonElement data) {
            JsonObject out = new JsonObject();
            out.addProperty("code", code);
            out.addProperty("message", message);
            if (data != null) out.add("data", data);
            return json(out.toString());
        }
    }

    public interface Route {
        Response handle(Request request) throws IOException;
    }

    private static StubServer running;

    private final HttpServer server;
    private final Map<String, Route> routes = new LinkedHashMap<>();
    /** Every request received, newest last, as "METHOD path?query". */
    public final java.util.List<String> log = java.util.Collections.synchronizedList(new java.util.ArrayList<>());
    public final String baseUrl;

    private StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Starts the server once per JVM, points the app at it and returns it. */
    public static synchronized StubServer start() throws IOException {
        if (running == null) {
            running = new StubServer();
            // each area's routes, one line each:
            CatalogueRoutes.register(running);
            PhoneRoutes.register(running);
            MineRoutes.register(running);
            SdkRoutes.register(running);
        }
        System.setProperty(HOST_PROPERTY, running.baseUrl);
        return running;
    }

    /** Registers a route for a path (without the leading slash); a path ending in "/" serves everything below it. */
    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** The route registered for a path, or null; a test wraps it and puts it back. */
    public Route route(String path) {
        return routes.get(path);
    }

    /** The folder holding the served data files. */
    public static Path dataDir() {
        return Paths.get(System.getProperty("user.dir"), "stubs", "data");
    }

    public static String readData(String name) throws IOException {
        return new String(Files.readAllBytes(dataDir().resolve(name)), StandardCharsets.UTF_8);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        String rawQuery = ex.getRequestURI().getRawQuery();
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            }
        }
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Request request = new Request(ex.getRequestMethod(), path, query, body);
        ex.getRequestHeaders().forEach((k, v) -> request.headers.put(k.toLowerCase(), v.get(0)));
        log.add(ex.getRequestMethod() + " " + path + (rawQuery == null ? "" : "?" + rawQuery));
        Response response;
        try {
            Route route = find(path);
            response = route == null
                    ? new Response(404, "text/plain", ("no route " + path).getBytes(StandardCharsets.UTF_8))
                    : route.handle(request);
        } catch (RuntimeException | IOException e) {
            response = new Response(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", response.contentType);
        ex.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(response.body);
        }
    }

    private Route find(String path) {
        Route exact = routes.get(path);
        if (exact != null) return exact;
        for (Map.Entry<String, Route> e : routes.entrySet()) {
            if (e.getKey().endsWith("/") && path.startsWith(e.getKey())) return e.getValue();
        }
        return null;
    }
}
