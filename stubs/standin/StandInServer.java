package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the servers the app talks to (theme portal, ad, strategy and grid-ad servers,
 * update-guide config, stats): one small HTTP server on this machine. Each served path has a
 * handler that computes its answer from the data files under stubs/standin/data and from the
 * request; every request is recorded so that reports can be checked. Not part of the product.
 */
public final class StandInServer {
    /** One request as it arrived. */
    public static final class Recorded {
        public final String method, path, query, body;

        Recorded(String method, String path, String query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + (query == null ? "" : "?" + query) + (body.isEmpty() ? "" : " " + body);
        }
    }

    private static final Map<String, HttpHandler> ROUTES = new LinkedHashMap<>();
    private static final List<Recorded> RECORDED = Collections.synchronizedList(new ArrayList<>());
    private static HttpServer server;

    // One line per route class: register("YourRoutes") calls YourRoutes.register() by name, so a
    // route class that doesn't compile yet drops only its own routes.
    static {
        register("VideoAdRoutes");
        register("ThemePortal");
        register("StatsServer");
        register("ScenerySiteRoutes");
        register("MiscRoutes");
        register("DuAdServer");
        register("GridAdRoutes");
        register("I2wAdServer");
    }

    private StandInServer() {
    }

    /** Starts the server once (port from -Dstandin.port, else a free one) and returns its base url. */
    public static synchronized String start() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("standin.port", 0)), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.createContext("/", StandInServer::dispatch);
            server.start();
            System.setProperty("standin.url", baseUrl());
        }
        return baseUrl();
    }

    public static synchronized String baseUrl() {
        return server == null ? null : "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Requests received so far, oldest first. */
    public static List<Recorded> recorded() {
        synchronized (RECORDED) {
            return new ArrayList<>(RECORDED);
        }
    }

    public static void clearRecorded() {
        RECORDED.clear();
    }

    private static void dispatch(HttpExchange ex) throws IOException {
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        String path = ex.getRequestURI().getPath();
        RECORDED.add(new Recorded(ex.getRequestMethod(), path, ex.getRequestURI().getRawQuery(), body));
        ex.setAttribute("body", body);
        HttpHandler best = null;
        int bestLen = -1;
        synchronized (ROUTES) {
            for (Map.Entry<String, HttpHandler> e : ROUTES.entrySet()) {
                if (path.startsWith(e.getKey()) && e.getKey().length() > bestLen) {
                    best = e.getValue();
                    bestLen = e.getKey().length();
                }
            }
        }
        try {
            if (best == null) {
                send(ex, 404, "text/plain", "no route for " + path);
            } else {
                best.handle(ex);
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    private static void register(String routeClass) {
        try {
            java.lang.reflect.Method m = Class.forName("standin." + routeClass).getDeclaredMethod("register");
            m.setAccessible(true);
            m.invoke(null);
        } catch (ReflectiveOperationException | LinkageError e) {
            System.err.println("stand-in server: no routes of " + routeClass + ": " + e);
        }
    }

    /** Adds a handler for every path that starts with prefix. */
    public static void route(String prefix, HttpHandler handler) {
        synchronized (ROUTES) {
            ROUTES.put(prefix, handler);
        }
    }

    /** The request body, as read by the dispatcher. */
    public static String body(HttpExchange ex) {
        return (String) ex.getAttribute("body");
    }

    /** Query parameters of the request (first value of each, url-decoded). */
    public static Map<String, String> query(HttpExchange ex) {
        Map<String, String> out = new LinkedHashMap<>();
        String q = ex.getRequestURI().getRawQuery();
        if (q == null) return out;
        for (String pair : q.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            out.putIfAbsent(java.net.URLDecoder.decode(k, StandardCharsets.UTF_8), java.net.URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return out;
    }

    /** A data file under stubs/standin/data (or -Dstandin.data). */
    public static String data(String name) {
        try {
            return new String(Files.readAllBytes(new File(System.getProperty("standin.data", "stubs/standin/data"), name).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void json(HttpExchange ex, String json) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", json);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
