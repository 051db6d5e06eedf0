package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the dictation backend: the REST API under /v1/ (DictationService), the file
 * service /file?path= (ContentFromUrl, DoActionHelper downloads) on one localhost port. Point the
 * program at it with rest.base_url=http://localhost:PORT/v1/ and rest.file_host /
 * rest.assets_host = http://localhost:PORT. State is kept in memory; verification codes that a real
 * service would send by SMS or e-mail are printed to stdout. Started by {@link #main}, it also keeps
 * its state in {@value #STATE_FILE} in its working directory, read at start and written whenever a
 * request changes it, so a second start keeps the accounts, their tokens and their data. Fields
 * marked transient are not part of that state.
 *
 * Each area registers its own routes (Accounts, ReferenceData, FileStore, Documents, Labels,
 * Exports, Punctuations, Plans, Updates); more areas are added the same way with {@link #route}.
 */
public class BackendServer {

    /**
     * Answers a request with a JsonElement (sent as 200) or a Reply; throws ApiError for errors.
     */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    private static class Route {
        final String method;
        final String[] segments;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.segments = pattern.split("/");
            this.handler = handler;
        }

        boolean matches(Request request) {
            String[] parts = request.path.split("/");
            if (!method.equals(request.method) || parts.length != segments.length) {
                return false;
            }
            for (int i = 0; i < parts.length; i++) {
                if (!segments[i].startsWith("{") && !segments[i].equals(parts[i])) {
                    return false;
                }
            }
            for (int i = 0; i < parts.length; i++) {
                if (segments[i].startsWith("{")) {
                    request.pathParams.put(segments[i].substring(1, segments[i].length() - 1), parts[i]);
                }
            }
            return true;
        }
    }

    static final String STATE_FILE = "backend-state.json";

    private final transient List<Route> routes = new ArrayList<>();
    private transient HttpServer server;
    private transient ExecutorService executor;
    private transient Gson gson;
    private transient Path stateFile;
    private transient String savedState;

    /**
     * While true, every request gets what the proxy in front of the real service answers when the
     * service is down: 502 with an HTML page.
     */
    public transient volatile boolean down;

    public final FileStore files;
    public final Accounts accounts;
    public final transient ReferenceData referenceData;
    public final Documents documents;
    public final Labels labels;
    public final Punctuations punctuations;
    public final Plans plans;

    public BackendServer() {
        files = new FileStore(this);
        accounts = new Accounts(this);
        referenceData = new ReferenceData(this);
        documents = new Documents(this);
        labels = new Labels(this);
        new Exports(this);
        punctuations = new Punctuations(this);
        plans = new Plans(this);
        new Updates(this);
    }

    /**
     * Registers a handler; pattern segments written {name} match any value (Request.pathParams).
     * Paths of the REST API start with /v1/.
     */
    public void route(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::serve);
        server.start();
        log("backend stand-in listening on http://localhost:" + getPort());
    }

    /**
     * Keeps the state in the file from now on, starting from what it holds when it exists.
     */
    public void keepStateIn(Path file) throws IOException {
        GsonBuilder builder = new GsonBuilder().serializeNulls()
                .registerTypeAdapter(Instant.class, (JsonSerializer<Instant>) (instant, type, context) -> new JsonPrimitive(instant.toString()))
                .registerTypeAdapter(Instant.class, (JsonDeserializer<Instant>) (json, type, context) -> Instant.parse(json.getAsString()))
                .registerTypeAdapter(byte[].class, (JsonSerializer<byte[]>) (bytes, type, context) -> new JsonPrimitive(Base64.getEncoder().encodeToString(bytes)))
                .registerTypeAdapter(byte[].class, (JsonDeserializer<byte[]>) (json, type, context) -> Base64.getDecoder().decode(json.getAsString()));
        // the saved state is read into the running areas, which keep their routes
        for (Object area : List.of(this, files, accounts, documents, labels, punctuations, plans)) {
            builder.registerTypeAdapter(area.getClass(), (InstanceCreator<Object>) type -> area);
        }
        synchronized (this) {
            gson = builder.create();
            if (Files.exists(file)) {
                savedState = Files.readString(file, StandardCharsets.UTF_8);
                gson.fromJson(savedState, BackendServer.class);
                log("state read from " + file);
            }
            stateFile = file;
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public void log(String line) {
        System.out.println("[backend] " + line);
    }

    /**
     * The {count, results} page of items[offset, offset+limit) that every list call answers.
     */
    public static JsonObject page(List<? extends JsonElement> items, Request request) {
        int offset = Math.max(0, request.intQuery("offset", 0));
        int limit = Math.max(0, request.intQuery("limit", items.size()));
        JsonArray results = new JsonArray();
        for (int i = offset; i < items.size() && i < (long) offset + limit; i++) {
            results.add(items.get(i));
        }
        JsonObject page = new JsonObject();
        page.addProperty("count", items.size());
        page.add("results", results);
        return page;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = new Request(exchange);
            reply = down ? new Reply(502, "text/html; charset=utf-8", "<html><body><h1>502 Bad Gateway</h1></body></html>".getBytes(StandardCharsets.UTF_8))
                    : dispatch(request);
        } catch (ApiError e) {
            reply = Reply.json(e.status, e.body);
        } catch (JsonParseException e) {
            reply = Reply.json(400, ApiError.badRequest("parse_error", "بدنه درخواست نامعتبر است.").body);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.json(500, new ApiError(500, "server_error", "خطای داخلی سرور").body);
        }
        log(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + reply.status);
        if (reply.contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        }
        if (reply.body == null) {
            exchange.sendResponseHeaders(reply.status, -1);
        } else if (reply.status == 204) {
            // a 204 that names the length of its body, as the service's deletes answer; this
            // server sends no body with a 204
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(reply.body.length));
            exchange.sendResponseHeaders(reply.status, -1);
        } else {
            // the file service and the asset host stream their files chunked, with no length
            String path = exchange.getRequestURI().getPath();
            boolean streamed = reply.status == 200 && (path.equals("/file") || path.startsWith("/desktop/"));
            exchange.sendResponseHeaders(reply.status, streamed ? 0 : reply.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        }
        exchange.close();
    }

    /**
     * One request at a time; handlers share the state without further locking.
     */
    private synchronized Reply dispatch(Request request) throws Exception {
        try {
            for (Route route : routes) {
                if (route.matches(request)) {
                    Object answer = route.handler.handle(request);
                    return answer instanceof Reply ? (Reply) answer : Reply.json(200, (JsonElement) answer);
                }
            }
            throw ApiError.notFound();
        } finally {
            saveState();
        }
    }

    /**
     * Writes the state to the state file when it differs from what was written last.
     */
    private void saveState() {
        if (stateFile == null) {
            return;
        }
        String state = gson.toJson(this);
        if (state.equals(savedState)) {
            return;
        }
        try {
            Path written = Files.writeString(stateFile.resolveSibling(stateFile.getFileName() + ".new"), state, StandardCharsets.UTF_8);
            Files.move(written, stateFile, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            savedState = state;
        } catch (IOException e) {
            log("could not write " + stateFile + ": " + e);
        }
    }

    /**
     * Runs the stand-in until killed: java stubs.backend.BackendServer PORT [ACCESS_TOKEN_SECONDS],
     * with its state in the working directory's state file.
     */
    public static void main(String[] args) throws IOException {
        BackendServer backend = new BackendServer();
        backend.keepStateIn(Path.of(STATE_FILE));
        if (args.length > 1) {
            backend.accounts.setAccessLifetimeSeconds(Long.parseLong(args[1]));
        }
        backend.start(args.length > 0 ? Integer.parseInt(args[0]) : 8000);
    }
}
