/*
 * StubServer: a small replacement of the app's REST servers (the hosts in models/Server.java that
 * the app's request classes call), for the tests and the start command. It is not the real service:
 * it answers from state it keeps in memory (registrations, login codes, device tokens) and from a
 * small seed data file, stubs/server/seed.json (read relative to the working directory, the project
 * root): version data, agents (type 1 = service agents, type 2 = stores) and fuel/CNG/LPG stations.
 *
 * Protocol: every call is an HTTP POST to url() + path with a JSON object body (header Stoken
 * optional). The reply is a JSON envelope
 *   {"Success": bool, "Data": ..., "Message": "...", "MessageDes": "...", "MessageError": "..."}.
 * Paths are case-insensitive; an unknown path gives HTTP 404 with a Success=false envelope.
 * Login codes are not sent by SMS: they are printed ("SMS to <mobile>: <code>") and kept for
 * lastCode(mobile). It binds 127.0.0.1 only. JDK (com.sun.net.httpserver) and org.json only.
 *
 * New endpoints: add a route(path, handler) line in addRoutes() (or call route() from a test).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {

    /** The seed file, relative to the working directory (the project root). */
    public static final String SEED_FILE = "stubs/server/seed.json";
    /** Format of the sync calls' DateTime, and of the seed rows' "_changed" key. */
    public static final String DATE_TIME_FORMAT = "MM/dd/yyyy-HH/mm/ss";

    /** One endpoint. Returns a JSONObject (sent as JSON, HTTP 200) or a Reply. */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    /** A call as the handler sees it. */
    public static final class Request {
        public final String path;
        public final String raw;       // the body as text
        public final JSONObject body;  // the body as JSON (empty when the body is not a JSON object)
        public final String stoken;    // header Stoken, or null
        public final String query;     // the URL's query (after '?', decoded), or null

        Request(String path, String raw, JSONObject body, String stoken, String query) {
            this.path = path;
            this.raw = raw;
            this.body = body;
            this.stoken = stoken;
            this.query = query;
        }
    }

    /** Any other reply: a status, a content type and a text body (SOAP, HTML ...); a 303's body is the address it sends to. */
    public static final class Reply {
        final int status;
        final String contentType;
        final String body;
        final byte[] bytes;

        public Reply(int status, String contentType, String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
            this.bytes = null;
        }

        /** A binary reply (an image ...). */
        public Reply(int status, String contentType, byte[] bytes) {
            this.status = status;
            this.contentType = contentType;
            this.body = "";
            this.bytes = bytes;
        }
    }

    /** A registered user. */
    public static final class Member {
        public final String mobile;
        public final long clm;
        public String name = "";
        public String family = "";
        public String password;
        public String stoken;
        public String intro = "";
        public String deviceToken;
        public String dtknTkn;

        Member(String mobile, long clm) {
            this.mobile = mobile;
            this.clm = clm;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();       // mobile -> last code
    private final Map<String, Member> members = new ConcurrentHashMap<>();     // mobile -> member
    private final Map<String, String> deviceTokens = new ConcurrentHashMap<>(); // mobile -> DtknToken
    private final Map<String, String> dtknIds = new ConcurrentHashMap<>();      // mobile -> DtknTkn
    private final JSONObject seed;
    private HttpServer http;
    private ExecutorService executor;
    private boolean verbose;

    private StubServer(JSONObject seed) throws JSONException {
        this.seed = seed;
        JSONArray known = seed.optJSONArray("members");
        for (int i = 0; known != null && i < known.length(); i++) {
            JSONObject m = known.getJSONObject(i);
            Member member = new Member(m.getString("mobile"), m.getLong("DCLM_CLM"));
            member.name = m.optString("DCLM_NAM");
            member.family = m.optString("DCLM_FML");
            member.password = m.optString("Password", newPassword());
            members.put(member.mobile, member);
        }
        addRoutes();
    }

    private void addRoutes() {
        route("/Lng/Version", this::version);
        route("/Lng/Login", this::login);
        route("/Lng/ActivMobileNumber", this::activate);
        route("/Lng/getOS", this::registerDevice);
        route("/Scus/GetUpdateScus", this::updatedAgents);
        route("/home/GetUpdateStation", this::updatedStations);
        route("/Report/AppEvent", this::report);
        CardMobileRoutes.register(this);
        AftersalesRoutes.register(this);
        HomeRoutes.register(this);
        VehicleRoutes.register(this);
        ZaldatoRoutes.register(this);
        InformationRoutes.register(this);
        QuickServiceRoutes.register(this);
        // Each later part registers its own routes here, one line each: XRoutes.register(this);
        MapRoutes.register(this);
        AccountRoutes.register(this);
        ServiceRoutes.register(this);
        WebAppRoutes.register(this);
        AgentSearchRoutes.register(this);
    }

    private final java.util.List<JSONObject> reports = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** Keeps a usage report (ReminderService) for reports(). */
    private Object report(Request request) {
        reports.add(request.body);
        return ok(new JSONArray());
    }

    /** The usage reports received so far, oldest first. */
    public java.util.List<JSONObject> reports() {
        return reports;
    }

    // ---------------------------------------------------------------- API for tests and start

    /** Starts a server on 127.0.0.1:port (0 = a free port) with the seed file. */
    public static StubServer start(int port) throws IOException {
        JSONObject seed;
        Path file = Paths.get(SEED_FILE);
        try {
            seed = seed(SEED_FILE);
        } catch (IOException | JSONException e) {
            throw new IOException("cannot read seed " + file.toAbsolutePath() + ": " + e.getMessage(), e);
        }
        StubServer server;
        try {
            server = new StubServer(seed);
        } catch (JSONException e) {
            throw new IOException("bad seed " + file.toAbsolutePath() + ": " + e.getMessage(), e);
        }
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        server.http.setExecutor(server.executor);
        server.http.createContext("/", server::serve);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Adds or replaces the handler of a path (case-insensitive). */
    public void route(String path, Handler handler) {
        routes.put(key(path), handler);
    }

    /** Prints each call to stdout. */
    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    /** The last login code "sent" to this mobile, or null. */
    public String lastCode(String mobile) {
        return codes.get(mobile);
    }

    /** The device (push) token /Lng/getOS stored for this mobile, or null. */
    public String deviceToken(String mobile) {
        return deviceTokens.get(mobile);
    }

    /** The member registered with this mobile, or null. */
    public Member member(String mobile) {
        return members.get(mobile);
    }

    /** The member a call comes from: by its Stoken header, else by its MobileNumber, or null. */
    public Member member(Request request) {
        if (request.stoken != null) {
            for (Member m : members.values()) {
                if (request.stoken.equals(m.stoken)) return m;
            }
        }
        return members.get(request.body.optString("MobileNumber"));
    }

    /** Sets the version /Lng/Version reports as GeneralVersion (the app's own is 69). */
    public synchronized void setVersion(int version, int forceFlag) {
        try {
            JSONObject info = seed.getJSONObject("version").getJSONObject("GeneralVersion")
                    .getJSONObject("VersionInfo");
            info.put("version", version);
            info.put("forceRefFlg", forceFlag);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Adds an agent row (Agent's keys and "agentType" 1 or 2), changed now unless it has "_changed". */
    public synchronized void addAgent(JSONObject row) {
        addRow("agents", row);
    }

    /** Adds a station row (Station's keys), changed now unless it has "_changed". */
    public synchronized void addStation(JSONObject row) {
        addRow("stations", row);
    }

    public static void main(String[] args) throws Exception {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.setVerbose(true);
        System.out.println("StubServer listening on " + server.url());
        new CountDownLatch(1).await();
    }

    // ---------------------------------------------------------------- envelope helpers

    /** A seed file (a path relative to the project root) as JSON. */
    public static JSONObject seed(String file) throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
    }

    public static JSONObject ok(Object data) {
        return envelope(true, data, "");
    }

    public static JSONObject fail(String message, Object data) {
        return envelope(false, data, message);
    }

    private static JSONObject envelope(boolean success, Object data, String message) {
        JSONObject o = new JSONObject();
        try {
            o.put("Success", success);
            o.put("Data", data == null ? JSONObject.NULL : data);
            o.put("Message", message);
            o.put("MessageDes", success ? "" : message);
            o.put("MessageError", success ? "" : message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    // ---------------------------------------------------------------- endpoints

    private synchronized Object version(Request r) throws JSONException {
        return ok(new JSONObject(seed.getJSONObject("version").toString()));
    }

    private Object login(Request r) {
        String mobile = r.body.optString("MobileNumber");
        if (!mobile.matches("09\\d{9}")) {
            return fail("شماره موبایل معتبر نیست.", new JSONArray());
        }
        String code = String.valueOf(1000 + RANDOM.nextInt(9000));
        codes.put(mobile, code);
        System.out.println("SMS to " + mobile + ": " + code);
        return ok(new JSONArray());
    }

    private Object activate(Request r) throws JSONException {
        String mobile = r.body.optString("MobileNumber");
        String code = r.body.optString("DpsmPassword");
        if (code.isEmpty() || !code.equals(codes.get(mobile))) {
            return fail("کد فعالسازی نامعتبر است.", new JSONArray());
        }
        codes.remove(mobile);
        boolean isNew = !members.containsKey(mobile);
        Member m = members.computeIfAbsent(mobile,
                k -> new Member(k, 1_000_000_000L + Long.parseLong(k.substring(2))));
        if (m.password == null) m.password = newPassword();
        m.intro = r.body.optString("Intro");
        m.stoken = UUID.randomUUID().toString().replace("-", "");
        JSONObject row = new JSONObject();
        row.put("DCLM_CLM", m.clm);
        row.put("IsNewMember", isNew);
        row.put("Password", m.password);
        row.put("DCLM_NAM", m.name);
        row.put("DCLM_FML", m.family);
        row.put("Stoken", m.stoken);
        return ok(new JSONArray().put(row));
    }

    private Object registerDevice(Request r) throws JSONException {
        String mobile = r.body.optString("MobileNumber");
        if (mobile.isEmpty()) return fail("شماره موبایل ارسال نشده است.", JSONObject.NULL);
        String token = r.body.optString("DtknToken");
        deviceTokens.put(mobile, token);
        String id = dtknIds.computeIfAbsent(mobile, k -> String.valueOf(100000 + RANDOM.nextInt(900000)));
        Member m = members.get(mobile);
        if (m != null) {
            m.deviceToken = token;
            m.dtknTkn = id;
        }
        return ok(new JSONObject().put("DtknTkn", id));
    }

    private Object updatedAgents(Request r) throws JSONException {
        int type = r.body.optInt("Type", -1);
        if (type != 1 && type != 2) return fail("نوع نامعتبر است.", new JSONArray());
        Date since;
        try {
            since = parseSince(r.body.optString("DateTime"));
        } catch (ParseException e) {
            return fail("تاریخ نامعتبر است.", new JSONArray());
        }
        return ok(changedRows("agents", since, type));
    }

    private Object updatedStations(Request r) throws JSONException {
        Date since;
        try {
            since = parseSince(r.body.optString("DateTime"));
        } catch (ParseException e) {
            return fail("تاریخ نامعتبر است.", new JSONObject().put("list", new JSONArray()));
        }
        return ok(new JSONObject().put("list", changedRows("stations", since, 0)));
    }

    // ---------------------------------------------------------------- seed rows

    private static Date parseSince(String dateTime) throws ParseException {
        if (dateTime == null || dateTime.trim().isEmpty()) return null;
        SimpleDateFormat f = new SimpleDateFormat(DATE_TIME_FORMAT, Locale.ENGLISH);
        f.setLenient(false);
        return f.parse(dateTime.trim());
    }

    /**
     * Rows of a seed list changed after since (keys starting with "_" left out). With no since (a
     * full sync) every row but the deleted ones ("RecordType" "D"). agentType 0 = any type.
     */
    private synchronized JSONArray changedRows(String list, Date since, int agentType)
            throws JSONException {
        JSONArray rows = seed.optJSONArray(list);
        JSONArray out = new JSONArray();
        for (int i = 0; rows != null && i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (agentType != 0 && row.optInt("agentType") != agentType) continue;
            if (since == null) {
                if ("D".equalsIgnoreCase(row.optString("RecordType"))) continue;
            } else {
                Date changed;
                try {
                    changed = parseSince(row.optString("_changed"));
                } catch (ParseException e) {
                    changed = null;
                }
                if (changed == null || !changed.after(since)) continue;
            }
            JSONObject copy = new JSONObject();
            for (java.util.Iterator<String> keys = row.keys(); keys.hasNext(); ) {
                String k = keys.next();
                if (!k.startsWith("_")) copy.put(k, row.get(k));
            }
            out.put(copy);
        }
        return out;
    }

    private void addRow(String list, JSONObject row) {
        try {
            if (!row.has("_changed")) {
                row.put("_changed", new SimpleDateFormat(DATE_TIME_FORMAT, Locale.ENGLISH).format(new Date()));
            }
            if (!seed.has(list)) seed.put(list, new JSONArray());
            seed.getJSONArray(list).put(row);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String newPassword() {
        return String.valueOf(100000 + RANDOM.nextInt(900000));
    }

    // ---------------------------------------------------------------- HTTP

    private static String key(String path) {
        String p = path.toLowerCase(Locale.ROOT);
        while (p.length() > 1 && p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p.startsWith("/") ? p : "/" + p;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String type = "application/json; charset=utf-8";
        String text;
        byte[] binary = null;
        try {
            String raw = readAll(exchange.getRequestBody());
            Handler handler = routes.get(key(path));
            if (handler == null) {
                status = 404;
                text = fail("Not found: " + path, JSONObject.NULL).toString();
            } else {
                JSONObject body = new JSONObject();
                String trimmed = raw.trim();
                if (trimmed.startsWith("{")) {
                    try {
                        body = new JSONObject(trimmed);
                    } catch (JSONException e) {
                        throw new BadRequest("Bad JSON: " + e.getMessage());
                    }
                }
                Object result = handler.handle(new Request(path, raw, body,
                        exchange.getRequestHeaders().getFirst("Stoken"), exchange.getRequestURI().getQuery()));
                if (result instanceof Reply) {
                    Reply reply = (Reply) result;
                    status = reply.status;
                    type = reply.contentType;
                    text = reply.body;
                    binary = reply.bytes;
                } else {
                    text = String.valueOf(result);
                }
            }
            if (verbose) System.out.println(exchange.getRequestMethod() + " " + path + " " + raw + " -> " + status);
        } catch (BadRequest e) {
            status = 400;
            text = fail(e.getMessage(), JSONObject.NULL).toString();
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            text = fail("Server error: " + e, JSONObject.NULL).toString();
        }
        byte[] bytes = binary != null ? binary : text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        if (status == 303) exchange.getResponseHeaders().set("Location", text);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static final class BadRequest extends Exception {
        private static final long serialVersionUID = 1L;

        BadRequest(String message) {
            super(message);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) buffer.write(chunk, 0, n);
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }
}
