// Stand-in for the app's backend (the real one commands the hotel rooms' devices and can't be had).
// An HTTPS server on this machine that answers the paths the app calls (constants/UrlConstants.java and
// the literal URLs in the code, under their placeholder hosts) with the envelope that
// okhttp/response/CommonCallback reads: {"result_code":"0000","result_message":..,"data":..}.
// It keeps what the app saves in memory and answers later reads from it, seeded from one data file
// (stubs/backend/data.json, or the file named by -Dbackend.data) that a tester edits.
// The hosts reach it through -Djdk.net.hosts.file=target/backend/hosts (every placeholder host at
// 127.0.0.1, or the loopback address -Dbackend.address names); its certificate is made by buildtools/Prepare.java and trusted through
// -Djavax.net.ssl.trustStore. Routes live in the *Routes classes beside this one.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {
    /** One answer to one request: the envelope's data, or an error code. */
    public interface Route {
        JsonObject answer(Request request);
    }

    /** What a route gets: the path, the query, the JSON body and the caller's token. */
    public static class Request {
        public final String path;
        public final Map<String, String> query = new HashMap<>();
        public final JsonObject body;
        public final String token;

        Request(String path, String rawQuery, JsonObject body, String token) {
            this.path = path;
            this.body = body;
            this.token = token;
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) query.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }

        /** A parameter from the JSON body, else from the query, as a string ("" when absent). */
        public String str(String key) {
            if (body != null && body.has(key) && !body.get(key).isJsonNull()) {
                JsonElement e = body.get(key);
                return e.isJsonPrimitive() ? e.getAsString() : e.toString();
            }
            return query.getOrDefault(key, "");
        }

        public int integer(String key, int fallback) {
            try {
                return Integer.parseInt(str(key).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }

    public static final int PORT = Integer.getInteger("backend.port", 443);
    private static Backend running;

    public final Gson gson = new GsonBuilder().serializeNulls().create();
    /** Everything the backend knows: the seed file, then what the app saved. */
    public JsonObject store;
    private final Map<String, Route> routes = new HashMap<>();
    /** Paths that need no token (the log-in steps). */
    private final java.util.Set<String> open = new java.util.HashSet<>();
    private HttpsServer server;

    /** Starts the one stand-in of this JVM (once), with the seed data, on 127.0.0.1. */
    public static synchronized Backend start() {
        if (running != null && System.getProperties().get("standin.backend.server") != running.server) {
            // Another loading of this class (another Robolectric sandbox) took the port since:
            // this one listens again.
            running.listen();
        }
        if (running == null) {
            Backend backend = new Backend();
            backend.reset();
            UserRoutes.register(backend);
            ProjectRoutes.register(backend);
            RoomRoutes.register(backend);
            InfoRoutes.register(backend);
            AddRoutes.register(backend);
            QingRoutes.register(backend);
            BleRoutes.register(backend);
            MiotRoutes.register(backend);
            OtaRoutes.register(backend);
            backend.listen();
            running = backend;
        }
        return running;
    }

    /** The running stand-in, or null. */
    public static Backend get() {
        return running;
    }

    /** Reloads the seed data, forgetting what was saved and every token. */
    public synchronized void reset() {
        Path file = Paths.get(System.getProperty("backend.data", "stubs/backend/data.json"));
        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            store = JsonParser.parseReader(r).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("backend seed " + file.toAbsolutePath(), e);
        }
        if (!store.has("tokens")) store.add("tokens", new JsonObject());
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    public void openRoute(String path, Route route) {
        routes.put(path, route);
        open.add(path);
    }

    private void listen() {
        try {
            // Robolectric may load this class again in a new sandbox; the server of an earlier
            // loading still holds the port and is stopped first.
            Object earlier = System.getProperties().get("standin.backend.server");
            if (earlier instanceof HttpsServer) ((HttpsServer) earlier).stop(0);
            String address = System.getProperty("backend.address", "127.0.0.1");
            server = HttpsServer.create(new InetSocketAddress(address, PORT), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            server.createContext("/", this::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            System.getProperties().put("standin.backend.server", server);
            log("listening on https://" + address + ":" + PORT);
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in could not start", e);
        }
    }

    private static SSLContext sslContext() throws Exception {
        String file = System.getProperty("backend.keystore", "target/backend/keystore.jks");
        char[] password = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, password);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        if (path.startsWith("/files/")) {
            serveFile(exchange, path.substring("/files/".length()));
            return;
        }
        byte[] raw = exchange.getRequestBody().readAllBytes();
        JsonObject body = new JsonObject();
        String text = new String(raw, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            try {
                body = JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException ignored) {
                // a body that is not JSON is read as no parameters
            }
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String token = auth != null && auth.startsWith("BYRms:") ? auth.substring(6) : "";
        Request request = new Request(path, uri.getRawQuery(), body, token);
        JsonObject answer;
        synchronized (this) {
            Route route = routes.get(path);
            if (route == null) {
                log("no route for " + exchange.getRequestHeaders().getFirst("Host") + path + " " + text);
                answer = fail("404", "no such path: " + path);
            } else if (!open.contains(path) && !store.getAsJsonObject("tokens").has(token)) {
                answer = fail("403", "登录已过期，请重新登录");
            } else {
                try {
                    answer = route.answer(request);
                } catch (RuntimeException e) {
                    log("route " + path + " failed: " + e);
                    answer = fail("500", e.toString());
                }
            }
        }
        log(path + " " + text + " -> " + answer);
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** Files the app downloads (APKs, firmware, code libraries) from stubs/backend/files/. */
    private void serveFile(HttpExchange exchange, String name) throws IOException {
        Path dir = Paths.get(System.getProperty("backend.data", "stubs/backend/data.json")).toAbsolutePath().getParent().resolve("files");
        Path file = dir.resolve(name).normalize();
        log("file " + name);
        if (!file.startsWith(dir) || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] out = Files.readAllBytes(file);
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** The success envelope around data (data may be null). */
    public JsonObject ok(Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("result_code", "0000");
        o.addProperty("result_message", "success");
        o.add("data", data instanceof JsonElement ? (JsonElement) data : gson.toJsonTree(data));
        return o;
    }

    public static JsonObject fail(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("result_code", code);
        o.addProperty("result_message", message);
        return o;
    }

    /** A collection of the store by name, made empty when absent. */
    public synchronized JsonArray table(String name) {
        if (!store.has(name)) store.add(name, new JsonArray());
        return store.getAsJsonArray(name);
    }

    /** The rows of a collection as they are now, for a reader on another thread while requests add and drop rows. */
    public synchronized JsonArray rows(String name) {
        JsonArray now = new JsonArray();
        now.addAll(table(name));
        return now;
    }

    /** The first row of a collection whose key has the given value, or null. */
    public synchronized JsonObject find(String table, String key, String value) {
        for (JsonElement e : table(table)) {
            JsonObject row = e.getAsJsonObject();
            if (row.has(key) && row.get(key).getAsString().equals(value)) return row;
        }
        return null;
    }

    /** The user that the request's token belongs to, or null. */
    public JsonObject user(Request request) {
        JsonElement name = store.getAsJsonObject("tokens").get(request.token);
        return name == null ? null : find("users", "login_name", name.getAsString());
    }

    /** Forgets every token, as when the backend's sessions expire. */
    public synchronized void expireTokens() {
        store.add("tokens", new JsonObject());
    }

    public static void log(String line) {
        System.out.println("[backend] " + line);
    }
}
