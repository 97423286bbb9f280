/*
 * Stand-in for the app's outside servers (font catalogue, reports, account, update and download hosts).
 * One small HTTP server on this machine. The JVM reaches it as its HTTP proxy (-Dhttp.proxyHost/-Dhttp.proxyPort),
 * and, for the Apache HttpClient calls that ignore that setting, through stubs/server/hosts (-Djdk.net.hosts.file),
 * which maps those host names to 127.0.0.1, where it also listens on ports 80 and 9090. So requests for the code's
 * host names and fixed address arrive here and are answered by path.
 * It serves files from the folder it is given (with Range, for resume), answers from its own data and records
 * every request it is sent.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * start makes one instance per class loader, but the listening sockets are kept in a system
 * property so that every loaded copy shares them. Each call to start points their root context at
 * the calling instance's handle. handle records each request, picks the route with the longest
 * matching prefix, and turns a route's exception into a 500 reply.
 */
public final class StubServer {
    public static final int PORT = Integer.getInteger("http.proxyPort", 18080);
    private static StubServer running;

    /** One request as it arrived: method, host, path, query and form/body parameters, raw body. */
    public static final class Request {
        public String method, host, path, body;

        public final Map<String, String> params = new LinkedHashMap<>();
    }

    public interface Route {
        /** Writes the answer for a request; return the body, or null after replying itself. */
        String answer(Request request, HttpExchange exchange) throws IOException;
    }

    public final File files;
    public final List<Request> received = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final List<HttpServer> servers;

    /** Starts the server once per JVM on PORT, serving files from the folder; later calls return it. */
    public static synchronized StubServer start(File files) throws IOException {
        if (running == null) {
            running = new StubServer(files);
        }
        for (HttpServer server : running.servers) {
            server.removeContext("/");
            server.createContext("/", running::handle);
        }
        return running;
    }

    private StubServer(File files) throws IOException {
        this.files = files;
        files.mkdirs();
        // The listening servers belong to the JVM: a test class run in another Robolectric sandbox loads this class
        // again, and start() hands them to the instance of the sandbox that calls it.
        @SuppressWarnings("unchecked")
        List<HttpServer> servers = (List<HttpServer>) System.getProperties().get("stubserver.servers");
        if (servers == null) {
            servers = new ArrayList<>();
            for (int port : new int[] {PORT, 80, 9090}) {
                HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
                server.createContext("/", exchange -> exchange.close());
                server.start();
                servers.add(server);
            }
            System.getProperties().put("stubserver.servers", servers);
        }
        this.servers = servers;
        route("/files/", (r, ex) -> {
            sendFile(ex, new File(files, r.path.substring("/files/".length())));
            return null;
        });
        AccountRoutes.install(this);
        CloudRoutes.cloudRoutes(this);
        RecommendRoutes.install(this);
    }

    /** Answers requests whose path starts with prefix; the longest matching prefix wins. */
    public synchronized void route(String prefix, Route route) {
        routes.put(prefix, route);
    }

    /** The requests received so far whose path starts with prefix. */
    public List<Request> received(String prefix) {
        List<Request> out = new ArrayList<>();
        synchronized (received) {
            for (Request r : received) {
                if (r.path.startsWith(prefix)) {
                    out.add(r);
                }
            }
        }
        return out;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Request r = new Request();
            r.method = ex.getRequestMethod();
            r.host = ex.getRequestURI().getHost() != null ? ex.getRequestURI().getHost() : ex.getRequestHeaders().getFirst("Host");
            r.path = ex.getRequestURI().getPath();
            InputStream in = ex.getRequestBody();
            if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
                in = new java.util.zip.GZIPInputStream(in);
            }
            r.body = new String(readAll(in), StandardCharsets.UTF_8);
            parse(ex.getRequestURI().getRawQuery(), r.params);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(r.body, r.params);
            }
            received.add(r);
            Route route = null;
            int best = -1;
            synchronized (this) {
                for (Map.Entry<String, Route> e : routes.entrySet()) {
                    if (r.path.startsWith(e.getKey()) && e.getKey().length() > best) {
                        route = e.getValue();
                        best = e.getKey().length();
                    }
                }
            }
            if (route == null) {
                reply(ex, 404, "not found");
                return;
            }
            String body = route.answer(r, ex);
            if (body != null) {
                reply(ex, 200, body);
            }
        } catch (RuntimeException | IOException e) {
            reply(ex, 500, String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    public static void reply(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Sends a file, or the part a "Range: bytes=N-" header asks for with 206. */
    public static void sendFile(HttpExchange ex, File file) throws IOException {
        if (!file.isFile()) {
            reply(ex, 404, "no such file");
            return;
        }
        byte[] all = Files.readAllBytes(file.toPath());
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = 0;
        if (range != null && range.startsWith("bytes=")) {
            // Only the open-ended form is read. A header such as bytes=0-99 still gets a 200 with
            // the whole file, unlike standard HTTP range handling, which sends just the asked span
            // with 206. A suffix range such as bytes=-500 fails to parse and ends as a 500 reply.
            from = Integer.parseInt(range.substring(6, range.indexOf('-')));
        }
        if (from > 0 && from >= all.length) {
            // Nothing is left past the client's partial copy.
            ex.getResponseHeaders().set("Content-Range", "bytes */" + all.length);
            reply(ex, 416, "");
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + file.getName() + "\"");
        if (from > 0) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (all.length - 1) + "/" + all.length);
        }
        ex.sendResponseHeaders(from > 0 ? 206 : 200, all.length - from);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(all, from, all.length - from);
        }
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
