// Stand-in for the game's backend server that BasicAPI's paths address: a small HTTP server on
// 127.0.0.1 that speaks the SDK's encrypted wire format (CryptoUtil) and answers from what it
// receives and keeps. Ad locations, audit status, the latest version code and the expected
// keystore SHA-1 come from backend-conf.json beside this file.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.valvivio.gsdk.netwok.CryptoUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {
    public static final String DEFAULT_CONF = "stubs/backend/backend-conf.json";
    public static final int CODE_BAD_REQUEST = 400;
    public static final int CODE_INVALID_TOKEN = 401;
    public static final int CODE_SIGN_MISMATCH = 403;
    public static final int CODE_UNKNOWN_PATH = 404;
    static final String JSON = "application/json; charset=utf-8";
    static final long SESSION_TTL = 7 * 24 * 3600;
    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom random = new SecureRandom();

    private final HttpServer server;
    private final JSONObject conf;
    private final Set<String> openids = new HashSet<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Integer> dailyCounts = new HashMap<>();
    private final Map<String, List<JSONObject>> received = new HashMap<>();
    private final Set<String> serverEids = new HashSet<>();

    /** One client's login: its token, the session whose first 16 characters are key and IV. */
    static class Session {
        String openid;
        String session;
        long expires;
        JSONObject archive;
        int archiveVersion;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("backend.port", 8787);
        BackendServer backend = start(port, args.length > 1 ? args[1] : DEFAULT_CONF);
        System.out.println("backend stand-in listening on http://127.0.0.1:" + backend.port());
    }

    /** Starts on 127.0.0.1 with the conf of this folder; port 0 takes a free port. */
    public static BackendServer start(int port) throws IOException, JSONException {
        return start(port, DEFAULT_CONF);
    }

    public static BackendServer start(int port, String confPath) throws IOException, JSONException {
        String text = new String(Files.readAllBytes(Paths.get(confPath)), StandardCharsets.UTF_8);
        return new BackendServer(port, new JSONObject(text));
    }

    private BackendServer(int port, JSONObject conf) throws IOException {
        this.conf = conf;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "backend");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String host() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    /** The decrypted request bodies that reached path, oldest first. */
    public synchronized List<JSONObject> received(String path) {
        return new ArrayList<>(received.getOrDefault(path, new ArrayList<>()));
    }

    /** Whether this server answered a report_apply_result with eid. */
    public synchronized boolean issued(String eid) {
        return serverEids.contains(eid);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String address = exchange.getRemoteAddress().getAddress().getHostAddress();
            if ("GET".equals(exchange.getRequestMethod())) {
                switch (path) {
                    case "/api/timestamp":
                        send(exchange, "text/plain", String.valueOf(System.currentTimeMillis() / 1000));
                        return;
                    case "/api/ip":
                        send(exchange, "text/plain", address);
                        return;
                    case "/api/ip_region":
                        send(exchange, JSON, answer(0, "ok", region(address)).toString());
                        return;
                    default:
                        send(exchange, JSON, answer(CODE_UNKNOWN_PATH, "unknown path " + path, null).toString());
                        return;
                }
            }
            JSONObject wire = new JSONObject(read(exchange.getRequestBody()));
            String code = wire.getString("code");
            String key = code.substring(0, 8);
            String iv = code.substring(8, 16);
            JSONObject body = new JSONObject(CryptoUtil.decryptAndDecode(code.substring(16), wire.getString("data"), key, iv));
            synchronized (this) {
                received.computeIfAbsent(path, p -> new ArrayList<>()).add(body);
            }
            if (path.equals("/api/auth/client/login_v2")) {
                key = randomLetters(8);
                iv = randomLetters(8);
            }
            JSONObject inner = respond(path, body, key + iv);
            JSONObject out = CryptoUtil.encryptRequest(inner.toString(), key, iv);
            out.put("code", key + iv + out.getString("code"));
            send(exchange, JSON, out.toString());
        } catch (Exception e) {
            System.err.println("backend stand-in: bad request to " + exchange.getRequestURI() + ": " + e);
            exchange.sendResponseHeaders(400, -1);
        } finally {
            exchange.close();
        }
    }

    private synchronized JSONObject respond(String path, JSONObject body, String keyAndIv) throws Exception {
        if (path.equals("/api/auth/client/login_v2")) {
            return login(body, keyAndIv);
        }
        String token = body.optString("token");
        Session session = sessions.get(token);
        long now = System.currentTimeMillis() / 1000;
        if (path.equals("/api/auth/check_session/v2")) {
            boolean valid = session != null && session.session.startsWith(keyAndIv) && session.expires > now;
            return answer(0, "ok", new JSONObject()
                    .put("ttl", valid ? session.expires - now : 0)
                    .put("conf", clientConf()));
        }
        if (session == null || session.expires <= now) {
            return answer(CODE_INVALID_TOKEN, "invalid token", null);
        }
        switch (path) {
            case "/api/stat/event":
                return answer(0, "ok", new JSONObject().put("count", body.getJSONArray("data").length()));
            case "/api/lottery/incr_daily_count":
                return answer(0, "ok", dailyCounts.merge(dailyKey(token, body), 1, Integer::sum));
            case "/api/lottery/get_daily_count":
                return answer(0, "ok", dailyCounts.getOrDefault(dailyKey(token, body), 0));
            case "/api/user/asset/update":
                session.archive = body.optJSONObject("ext");
                session.archiveVersion = body.optBoolean("use_client_version")
                        ? body.getInt("version") : session.archiveVersion + 1;
                return answer(0, "ok", new JSONObject().put("version", session.archiveVersion).put("ext", session.archive));
            case "/api/update/check_apk_update":
                int latest = conf.getInt("latest_version_code");
                return answer(0, "ok", new JSONObject()
                        .put("need_update", body.getInt("version_code") < latest)
                        .put("latest_version_code", latest));
            case "/api/client/verify":
                if (!conf.getString("keystore_sha1").equals(body.optString("keystore_sha1"))) {
                    return answer(CODE_SIGN_MISMATCH, "keystore sha1 mismatch", null);
                }
                return answer(0, "ok", new JSONObject().put("verified", true));
            case "/api/effect/report_apply_result":
                String eid = UUID.randomUUID().toString().replace("-", "");
                serverEids.add(eid);
                return answer(0, "ok", new JSONObject().put("server_eid", eid));
            case "/api/effect/report_result":
                return answer(0, "ok", new JSONObject().put("eid", body.getString("eid")));
            default:
                return answer(CODE_UNKNOWN_PATH, "unknown path " + path, null);
        }
    }

    private JSONObject login(JSONObject body, String keyAndIv) throws Exception {
        String openid = body.optString("openid");
        if (openid.isEmpty()) {
            return answer(CODE_BAD_REQUEST, "openid missing", null);
        }
        boolean register = openids.add(openid);
        Session session = new Session();
        session.openid = openid;
        session.session = keyAndIv + randomLetters(16);
        session.expires = System.currentTimeMillis() / 1000 + SESSION_TTL;
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, session);
        return answer(0, "ok", new JSONObject()
                .put("token", token)
                .put("session", session.session)
                .put("register", register)
                .put("hashed_uid", sha256(openid).substring(0, 16))
                .put("conf", clientConf()));
    }

    /** The conf that clients see: everything but what only the server checks. */
    private JSONObject clientConf() throws JSONException {
        JSONObject out = new JSONObject(conf.toString());
        out.remove("latest_version_code");
        out.remove("keystore_sha1");
        return out;
    }

    private static String dailyKey(String token, JSONObject body) {
        return token + "|" + body.optString("counter_key") + "|" + LocalDate.now(ZoneOffset.UTC);
    }

    private static JSONObject region(String address) throws Exception {
        InetAddress inet = InetAddress.getByName(address);
        String kind = inet.isLoopbackAddress() ? "loopback" : inet.isSiteLocalAddress() ? "private" : "public";
        return new JSONObject().put("ip", address).put("region", kind);
    }

    private static JSONObject answer(int code, String message, Object data) throws JSONException {
        JSONObject out = new JSONObject().put("c", code).put("m", message);
        if (data != null) {
            out.put("d", data);
        }
        return out;
    }

    private static void send(HttpExchange exchange, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static String randomLetters(int n) {
        StringBuilder sb = new StringBuilder(n);
        for (int i = 0; i < n; i++) {
            sb.append(LETTERS.charAt(random.nextInt(LETTERS.length())));
        }
        return sb.toString();
    }

    private static String sha256(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
