package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the app's backend (the *.example API hosts of the code), for tests and runs: a
 * plain HTTP server on a loopback port that holds its data in memory (Store) and answers each
 * endpoint the app calls with what the request implies, in the app's envelope
 * {"code":"00000","errorMsg":...,"data":...} (com.evrodor.module.base.api.response.ApiResponse).
 * The app reaches it when the system property yeemiao.api.host is "http://127.0.0.1:PORT" (the
 * base URL that start() returns and main() prints); only the request path counts.
 *
 * Requests: the app POSTs JSON whose "sign" is the lower-case MD5 hex of the body's JSON without
 * "sign" (ApiSigner); the server checks it the same way and refuses a mismatch (Codes.BAD_SIGNATURE).
 * The token comes in the body ("token") or the "token" header; endpoints that need one answer
 * Codes.TOKEN_INVALID without a valid one and Codes.TOKEN_EXPIRED once it has expired, the codes
 * that the app's TokenInterceptor handles.
 *
 * Endpoints are grouped by the app's API classes, one class each (AccountEndpoints,
 * ConfigEndpoints, UploadEndpoints, PageEndpoints ...), each registering its own paths here.
 */
public class BackendServer {

    private static final Gson ENVELOPE_GSON = new GsonBuilder().serializeNulls().create();

    private final Store store = new Store();
    /** The message centre's boxes and push devices (MessageEndpoints.send puts a message in a box). */
    public final MessageEndpoints messages;
    /** The home feed's contents (HomeEndpoints.publish). */
    public final HomeEndpoints home;
    /** The articles, lessons, recipes and vaccine knowledge (LibraryEndpoints.publishArticle ...). */
    public final LibraryEndpoints library;
    /** The ask-doctor doctors and questions (DoctorEndpoints.addDoctor). */
    public final DoctorEndpoints doctors;
    /** The point rules and each account's points and sign-in days (PointsEndpoints.rule adds a rule). */
    public final PointsEndpoints points;
    /** The forum's and bbs's data (ForumEndpoints.addCategory, addTopic, publishBbs ... publish the editorial part). */
    public final ForumEndpoints forum;
    /** The informed-consent set-up: templates, QR setting, doctors' picks (PaperEndpoints.publishTemplate, setQrcode, doctorPicks). */
    public final PaperEndpoints paper;
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final Map<String, RawEndpoint> rawRoutes = new LinkedHashMap<>();
    private final Map<String, CountDownLatch> heldReplies = new ConcurrentHashMap<>();
    private HttpServer http;
    private ExecutorService executor;
    private String baseUrl;
    private final AssessmentEndpoints assessments;
    /** The appointments and vaccine orders (AppointmentEndpoints.paid stands for a payment channel's notice). */
    public final AppointmentEndpoints appointments;
    /** The growth records and the experts' advice by age (GrowEndpoints.addExpertAdvice). */
    public final GrowEndpoints grow;
    /** Follows, authorisations and the partners' platforms (SettingEndpoints.addThirdPlatform, authorize). */
    public final SettingEndpoints settings;
    /** The customer-service chat: the pages handed to the agent (ChatEndpoints). */
    public final ChatEndpoints chat;
    /** The hospitals, their stock, announcements and evaluations (HospitalEndpoints.addHospital, setStock, announce). */
    public final HospitalEndpoints hospitals;
    /** Vaccine details and children shared between accounts (VaccineEndpoints.addVaccineDetail). */
    public final VaccineEndpoints vaccines;
    /** The children, their inoculations and the docked regions' archives (ChildEndpoints.dockRegion, addArchive). */
    public final ChildEndpoints children;
    /** The older version's own calls: archives, feedback (OldApiEndpoints.openArchiveRegion). */
    public final OldApiEndpoints oldApi;
    /** The region table (seeded from the app's data/region asset) and region marks (RegionEndpoints.changeRegion, setMark). */
    public final RegionEndpoints regions;

    private static class Route {
        final boolean needsToken;
        final Endpoint endpoint;

        Route(boolean needsToken, Endpoint endpoint) {
            this.needsToken = needsToken;
            this.endpoint = endpoint;
        }
    }

    public BackendServer() {
        AccountEndpoints.register(this);
        ConfigEndpoints.register(this);
        UploadEndpoints.register(this);
        PageEndpoints.register(this);
        appointments = AppointmentEndpoints.register(this);
        PaymentEndpoints.register(this, appointments);
        settings = SettingEndpoints.register(this);
        messages = MessageEndpoints.register(this);
        home = HomeEndpoints.register(this);
        ContentEndpoints content = ContentEndpoints.register(this);
        library = LibraryEndpoints.register(this, content);
        paper = PaperEndpoints.register(this, content);
        doctors = DoctorEndpoints.register(this);
        grow = GrowEndpoints.register(this);
        chat = ChatEndpoints.register(this);
        assessments = AssessmentEndpoints.register(this);
        children = ChildEndpoints.register(this);
        FeedbackEndpoints.register(this);
        points = PointsEndpoints.register(this);
        forum = ForumEndpoints.register(this);
        hospitals = HospitalEndpoints.register(this, appointments);
        vaccines = VaccineEndpoints.register(this, children);
        oldApi = OldApiEndpoints.register(this, children);
        regions = RegionEndpoints.register(this);
    }

    /** The assessment projects and results (AssessmentEndpoints.addProject publishes a project). */
    public AssessmentEndpoints assessments() {
        return assessments;
    }

    /** Registers a path that needs a signed-in token. */
    public void post(String path, Endpoint endpoint) {
        routes.put(path, new Route(true, endpoint));
    }

    /** Registers a path that is open without a token. */
    public void open(String path, Endpoint endpoint) {
        routes.put(path, new Route(false, endpoint));
    }

    /** Registers a path (or, ending in "/", a path prefix) that answers in its own form. */
    public void raw(String path, RawEndpoint endpoint) {
        rawRoutes.put(path, endpoint);
    }

    /** A slow reply: the next request to the path is answered once the latch returned is opened (15 s at most). */
    public CountDownLatch holdNextReply(String path) {
        CountDownLatch latch = new CountDownLatch(1);
        heldReplies.put(path, latch);
        return latch;
    }

    public Store store() {
        return store;
    }

    /** http://127.0.0.1:PORT, once started. */
    public String baseUrl() {
        return baseUrl;
    }

    /** Starts on any free loopback port; returns the base URL to put in yeemiao.api.host. */
    public String start() throws IOException {
        return start(0);
    }

    public synchronized String start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/", this::dispatch);
        http.start();
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        store.log("listening at " + baseUrl);
        chat.start();
        return baseUrl;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
            chat.stop();
        }
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            while (path.startsWith("/")) {
                path = path.substring(1);
            }
            byte[] body = readAll(exchange.getRequestBody());
            CountDownLatch held = heldReplies.remove(path);
            if (held != null) {
                held.await(15, TimeUnit.SECONDS);
            }
            RawEndpoint raw = rawRoute(path);
            Route route = routes.get(path);
            if (raw != null && route == null) {
                raw.handle(exchange, body);
                return;
            }
            if (route == null) {
                store.log("no endpoint " + exchange.getRequestMethod() + " /" + path);
                send(exchange, 404, "text/plain; charset=UTF-8", ("no endpoint /" + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            sendEnvelope(exchange, answer(path, route, exchange, body));
        } catch (RuntimeException | InterruptedException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private RawEndpoint rawRoute(String path) {
        RawEndpoint exact = rawRoutes.get(path);
        if (exact != null) {
            return exact;
        }
        for (Map.Entry<String, RawEndpoint> e : rawRoutes.entrySet()) {
            if (e.getKey().endsWith("/") && path.startsWith(e.getKey())) {
                return e.getValue();
            }
        }
        return null;
    }

    private JsonObject answer(String path, Route route, HttpExchange exchange, byte[] body) {
        String code = Codes.OK;
        String errorMsg = null;
        Object data = null;
        try {
            JsonObject params = "POST".equals(exchange.getRequestMethod()) ? signedParams(body) : queryParams(exchange);
            String token = params.has("token") && !params.get("token").isJsonNull()
                    ? params.get("token").getAsString() : exchange.getRequestHeaders().getFirst("token");
            Call call = new Call(path, params, token, store, baseUrl);
            if (route.needsToken) {
                call.session = checkToken(token);
            }
            data = route.endpoint.handle(call);
        } catch (ApiError e) {
            code = e.code;
            errorMsg = e.getMessage();
            data = e.data;
        }
        store.log("/" + path + " -> " + code + (errorMsg == null ? "" : " " + errorMsg));
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", code);
        envelope.addProperty("errorMsg", errorMsg);
        // the result description that some replies (CheckOrderAppointmentResponse) read under this name
        envelope.addProperty("detail", errorMsg);
        envelope.add("data", ENVELOPE_GSON.toJsonTree(data));
        return envelope;
    }

    private Store.Session checkToken(String token) throws ApiError {
        Store.Session session = store.session(token);
        if (session == null || !session.valid || store.userById(session.userId) == null) {
            throw new ApiError(Codes.TOKEN_INVALID, "登录已失效,请重新登录");
        }
        if (session.expired()) {
            throw new ApiError(Codes.TOKEN_EXPIRED, "登录已过期");
        }
        return session;
    }

    /**
     * The body's parameters, its signature checked: "sign" must be the lower-case MD5 hex of
     * Gson's JSON of the body without "sign" (key order and number text as sent). An empty body
     * or "{}" is what the app sends for a call without parameters: it carries no signature.
     */
    static JsonObject signedParams(byte[] body) throws ApiError {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        JsonElement parsed;
        try {
            parsed = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text);
        } catch (RuntimeException e) {
            throw new ApiError(Codes.BAD_PARAMETER, "请求格式错误");
        }
        if (!parsed.isJsonObject()) {
            throw new ApiError(Codes.BAD_PARAMETER, "请求格式错误");
        }
        JsonObject params = parsed.getAsJsonObject();
        if (params.size() == 0) {
            return params;
        }
        JsonElement sign = params.remove("sign");
        String expected = md5Hex(new Gson().toJson(params));
        if (sign == null || !sign.isJsonPrimitive() || !expected.equals(sign.getAsString())) {
            throw new ApiError(Codes.BAD_SIGNATURE, "签名错误");
        }
        return params;
    }

    private static JsonObject queryParams(HttpExchange exchange) throws ApiError {
        JsonObject params = new JsonObject();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            try {
                for (String pair : query.split("&")) {
                    int eq = pair.indexOf('=');
                    String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                    String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                    params.addProperty(key, value);
                }
            } catch (IOException | IllegalArgumentException e) {
                throw new ApiError(Codes.BAD_PARAMETER, "请求格式错误");
            }
        }
        return params;
    }

    /** Lower-case MD5 hex of the UTF-8 text, as the app's Auth.getApiSign makes it. */
    public static String md5Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void sendEnvelope(HttpExchange exchange, JsonObject envelope) throws IOException {
        send(exchange, 200, "application/json; charset=UTF-8", ENVELOPE_GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    /** Runs the server until the process ends; the port is the first argument (default: any free port). */
    public static void main(String[] args) throws IOException {
        BackendServer server = new BackendServer();
        String url = server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(url);
        System.out.println("Start the app with -D" + "yeemiao.api.host=" + url);
        System.out.println("and -D" + "yeemiao.chat.host=" + server.chat.host());
    }
}
