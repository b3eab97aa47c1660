/*
 * Stand-in for the Partner API server (the loyalty REST server the partner SDK talks to): HTTPS on
 * localhost, JSON envelopes {"responseCode": n, "response": ...}, state seeded from a JSON file and
 * kept in memory. Tests start it in-process with PartnerApiServer.start(port, seedFile).
 *
 * Run it on its own (port and seed file optional, defaults 8443 and stubs/partner-api/seed.json):
 *   stubs/partner-api/run.sh [port] [seed.json]
 */
package stubs.partnerapi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;

/**
 * Core of the Partner API stand-in: TLS, routing by method and path (with {param} segments), the
 * reply envelope, the header checks and the seeded state. Endpoints live in groups; to add a group,
 * implement {@link Endpoints} in its own file and list it in {@link #GROUPS}.
 */
public class PartnerApiServer {

    /** A group of endpoints that registers its routes with {@link #route}. */
    public interface Endpoints {
        void register(PartnerApiServer server);
    }

    static final Endpoints[] GROUPS = {
            new KioskEndpoints(), new AccountEndpoints(), new CustomerEndpoints(), new WalletEndpoints(), new SalesEndpoints(), new CatalogEndpoints()
    };

    /** Header check of a route: none, CCPartnerAPI-RequestTokens, authtoken session, or the OpenSecure authtoken. */
    public enum Auth { NONE, PRE, POST, OPEN }

    public interface Handler {
        Reply handle(Req req) throws Exception;
    }

    /** Reply: HTTP status (200 unless the client reads it), responseCode and response payload. */
    public static final class Reply {
        final int status;
        final int code;
        final JsonElement response;

        Reply(int status, int code, JsonElement response) {
            this.status = status;
            this.code = code;
            this.response = response;
        }
    }

    /** One request: path parameters, query, JSON body, headers and the account of the token. */
    public static final class Req {
        public final String method;
        public final Map<String, String> path = new HashMap<>();
        public final Map<String, String> query = new HashMap<>();
        public final JsonElement body;
        final HttpExchange exchange;
        /** The account the authtoken belongs to (POST routes only). */
        public JsonObject account;

        Req(String method, JsonElement body, HttpExchange exchange) {
            this.method = method;
            this.body = body;
            this.exchange = exchange;
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** Body field as a string, or null when absent or null. */
        public String str(String key) {
            return text(body != null && body.isJsonObject() ? body.getAsJsonObject().get(key) : null);
        }

        /** Body field as a long, or the given default when absent or not a number. */
        public long num(String key, long dflt) {
            try {
                String s = str(key);
                return s == null ? dflt : Long.parseLong(s.trim());
            } catch (NumberFormatException e) {
                return dflt;
            }
        }
    }

    private static final class Route {
        final String method;
        final String[] parts;
        final Auth auth;
        final Handler handler;

        Route(String method, String pattern, Auth auth, Handler handler) {
            this.method = method;
            this.parts = split(pattern);
            this.auth = auth;
            this.handler = handler;
        }
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** Seeded collections and everything the calls change. */
    public final JsonObject db;
    /** Issued access tokens → account external_id. */
    final Map<String, String> tokens = new HashMap<>();
    private final List<Route> routes = new ArrayList<>();
    private HttpsServer server;

    public PartnerApiServer(JsonObject seed) {
        this.db = seed;
        for (Endpoints group : GROUPS)
            group.register(this);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        String seed = args.length > 1 ? args[1] : "stubs/partner-api/seed.json";
        PartnerApiServer s = start(port, seed);
        System.out.println("Partner API stand-in listening on https://localhost:" + s.port() + " (seed " + seed + ")");
        Thread.currentThread().join();
    }

    /**
     * Loads the seed and starts listening on localhost:port (0 = any free port). The server key comes
     * from the keystore in system property stub.keystore, default target/stub-tls/keystore.jks.
     */
    public static PartnerApiServer start(int port, String seedFile) throws Exception {
        JsonObject seed;
        try (Reader r = new InputStreamReader(new FileInputStream(seedFile), StandardCharsets.UTF_8)) {
            seed = new JsonParser().parse(r).getAsJsonObject();
        }
        PartnerApiServer s = new PartnerApiServer(seed);
        s.listen(port);
        return s;
    }

    void listen(int port) throws Exception {
        String ksPath = System.getProperty("stub.keystore", "target/stub-tls/keystore.jks");
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("JKS", "SUN");
        try (InputStream in = new FileInputStream(ksPath)) {
            ks.load(in, pass);
        }
        initJdkTlsGroups();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLSv1.2", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl) {
            @Override
            public void configure(HttpsParameters params) {
                SSLParameters p = ssl.getDefaultSSLParameters();
                p.setProtocols(new String[] {"TLSv1.2"});
                params.setSSLParameters(p);
            }
        });
        server.createContext("/", this::exchange);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "partner-api-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    /**
     * Under Robolectric, Conscrypt is the first security provider, and the JDK's TLS server cannot
     * set up its EC groups through it (it fails once, for the JVM's life). So the JDK's TLS groups
     * are initialised with Conscrypt briefly set aside, before the first handshake.
     */
    private static synchronized void initJdkTlsGroups() {
        Provider[] providers = Security.getProviders();
        for (int i = 0; i < providers.length; i++) {
            if (!providers[i].getName().equals("Conscrypt"))
                continue;
            Security.removeProvider("Conscrypt");
            try {
                Class.forName("sun.security.ssl.NamedGroup", true, null);
            } catch (ClassNotFoundException ignored) {
                // another JDK layout: nothing to prepare
            } finally {
                Security.insertProviderAt(providers[i], i + 1);
            }
            return;
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Registers a route; pattern segments written {name} are captured into Req.path. */
    public void route(String method, String pattern, Auth auth, Handler handler) {
        routes.add(new Route(method, pattern, auth, handler));
    }

    private void exchange(HttpExchange ex) {
        Reply reply;
        try {
            reply = dispatch(ex);
        } catch (Exception e) {
            reply = err(500, "Server error: " + e);
        }
        try {
            JsonObject env = new JsonObject();
            env.addProperty("responseCode", reply.code);
            env.add("response", reply.response);
            byte[] out = GSON.toJson(env).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(reply.status, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            ex.close();
        }
    }

    private Reply dispatch(HttpExchange ex) throws Exception {
        String method = ex.getRequestMethod();
        String[] parts = split(ex.getRequestURI().getRawPath());
        String raw;
        try (InputStream in = ex.getRequestBody()) {
            raw = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        JsonElement body;
        try {
            body = raw.trim().isEmpty() ? JsonNull.INSTANCE : new JsonParser().parse(raw);
        } catch (Exception e) {
            return err(400, "Request body is not JSON");
        }
        Req req = new Req(method, body, ex);
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) {
            for (String pair : q.split("&")) {
                if (pair.isEmpty())
                    continue;
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                req.query.put(decode(k, true), eq < 0 ? "" : decode(pair.substring(eq + 1), true));
            }
        }
        boolean pathKnown = false;
        for (Route r : routes) {
            if (!matches(r.parts, parts, req.path))
                continue;
            pathKnown = true;
            if (!r.method.equals(method))
                continue;
            Reply denied = checkAuth(r.auth, req);
            if (denied != null)
                return denied;
            synchronized (this) {
                return r.handler.handle(req);
            }
        }
        return err(pathKnown ? 405 : 404, (pathKnown ? "Method not allowed: " : "Unknown route: ") + method + " " + ex.getRequestURI());
    }

    private Reply checkAuth(Auth auth, Req req) throws Exception {
        switch (auth) {
            case PRE:
                String t = req.header("CCPartnerAPI-RequestTokens");
                if (t == null || !t.startsWith("partnerkey="))
                    return err(401, "Missing partner request tokens");
                return null;
            case POST:
                String ext;
                synchronized (this) {
                    ext = tokens.get(req.header("authtoken"));
                    req.account = ext == null ? null : find("accounts", "external_id", ext);
                }
                return req.account == null ? err(2, "Invalid or expired token") : null;
            case OPEN:
                JsonObject os = db.getAsJsonObject("open_secure");
                String expected = openSecureToken(text(os.get("iv")), text(os.get("secret")));
                return expected.equals(req.header("authtoken")) ? null : err(401, "Invalid authtoken");
            default:
                return null;
        }
    }

    /** The OpenSecure header value: AES/CBC/NoPadding of "restaurants" zero-padded to 16 bytes, lower-case hex. */
    static String openSecureToken(String iv, String secret) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        byte[] plain = new byte[16];
        byte[] phrase = "restaurants".getBytes(StandardCharsets.UTF_8);
        System.arraycopy(phrase, 0, plain, 0, phrase.length);
        StringBuilder sb = new StringBuilder();
        for (byte b : c.doFinal(plain))
            sb.append(String.format("%02x", b));
        return sb.toString();
    }

    /** Issues a new access token for the account with this external_id. */
    String issueToken(String accountExternalId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, accountExternalId);
        return token;
    }

    // ---- envelope helpers ----

    public static Reply ok(Object response) {
        return new Reply(200, 200, toJson(response));
    }

    public static Reply err(int code, String message) {
        return new Reply(200, code, new JsonPrimitive(message));
    }

    public static Reply status(int httpStatus, int code, Object response) {
        return new Reply(httpStatus, code, toJson(response));
    }

    static JsonElement toJson(Object o) {
        return o instanceof JsonElement ? (JsonElement) o : GSON.toJsonTree(o);
    }

    // ---- state helpers ----

    /** A seeded collection (created empty if the seed has none). */
    public JsonArray list(String name) {
        if (!db.has(name))
            db.add(name, new JsonArray());
        return db.getAsJsonArray(name);
    }

    /** First object of the collection whose key, as text, equals value; null if none. */
    public JsonObject find(String collection, String key, String value) {
        if (value == null)
            return null;
        for (JsonElement e : list(collection)) {
            JsonObject o = e.getAsJsonObject();
            if (value.equals(text(o.get(key))))
                return o;
        }
        return null;
    }

    /** All objects of the collection whose key, as text, equals value. */
    public JsonArray filter(String collection, String key, String value) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list(collection))
            if (value != null && value.equals(text(e.getAsJsonObject().get(key))))
                out.add(e);
        return out;
    }

    /** One more than the largest numeric id of the collection (at least 1). */
    public long nextId(String collection) {
        long max = 0;
        for (JsonElement e : list(collection)) {
            try {
                max = Math.max(max, Long.parseLong(text(e.getAsJsonObject().get("id"))));
            } catch (Exception ignored) {
            }
        }
        return max + 1;
    }

    /** Copy without the stand-in's own keys (those starting with "_"), as the client sees it. */
    public static JsonObject pub(JsonObject o) {
        JsonObject out = new JsonObject();
        for (Entry<String, JsonElement> e : o.entrySet())
            if (!e.getKey().startsWith("_"))
                out.add(e.getKey(), e.getValue());
        return out;
    }

    public static JsonArray pub(JsonArray a) {
        JsonArray out = new JsonArray();
        for (JsonElement e : a)
            out.add(pub(e.getAsJsonObject()));
        return out;
    }

    /** Text of a JSON value: strings as they are, numbers and booleans as written, null for JSON null or absent. */
    public static String text(JsonElement e) {
        if (e == null || e.isJsonNull())
            return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** External id of the account the request's token belongs to. */
    static String account(Req r) {
        return text(r.account.get("external_id"));
    }

    public static int intOf(JsonElement e, int dflt) {
        try {
            return e == null || e.isJsonNull() ? dflt : new BigDecimal(e.getAsString().trim()).intValue();
        } catch (Exception ex) {
            return dflt;
        }
    }

    /** Dollar text ("12.50", "12") as cents; -1 when it is not an amount. */
    public static long cents(String dollars) {
        try {
            return new BigDecimal(dollars.trim()).movePointRight(2).longValueExact();
        } catch (Exception e) {
            return -1;
        }
    }

    // ---- routing helpers ----

    private static String[] split(String path) {
        String p = path.startsWith("/") ? path.substring(1) : path;
        return p.isEmpty() ? new String[0] : p.split("/");
    }

    private static boolean matches(String[] pattern, String[] parts, Map<String, String> params) {
        if (pattern.length != parts.length)
            return false;
        Map<String, String> found = new HashMap<>();
        params.clear();
        for (int i = 0; i < pattern.length; i++) {
            if (pattern[i].startsWith("{") && pattern[i].endsWith("}"))
                found.put(pattern[i].substring(1, pattern[i].length() - 1), decode(parts[i], false));
            else if (!pattern[i].equals(parts[i]))
                return false;
        }
        params.putAll(found);
        return true;
    }

    private static String decode(String s, boolean form) {
        return URLDecoder.decode(form ? s : s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }
}
