// Stand-in for the open platform server (tests and the example only): a small HTTPS server on 127.0.0.1 that computes its answers from the request and stubs/platform-data.json.
package stubs;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class OpenPlatformServer {
    private static final JsonAdapter<Object> JSON = new Moshi.Builder().build().adapter(Object.class).serializeNulls();
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{([^{}]+)}");
    private static final String ALPHANUMERIC = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private record Session(String userId, long expiresAt) {}

    private static final class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final Map<String, Object> data;
    private final HttpsServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, ConcurrentSkipListMap<String, String>> storage = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> shares = new ConcurrentHashMap<>();
    private final List<Map<String, Object>> callbacks = new CopyOnWriteArrayList<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final AtomicInteger authCount = new AtomicInteger();
    private volatile String lastAuthorization;
    private int failuresLeft;
    private int failureStatus;

    private OpenPlatformServer(Map<String, Object> data, SSLContext tls) throws IOException {
        this.data = data;
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    @SuppressWarnings("unchecked")
    public static OpenPlatformServer start() {
        try (InputStream in = OpenPlatformServer.class.getResourceAsStream("/stubs/platform-data.json")) {
            if (in == null) throw new IllegalStateException("resource /stubs/platform-data.json not found");
            Object data = integralNumbersAsLong(JSON.fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
            return new OpenPlatformServer((Map<String, Object>) data, tlsContext());
        } catch (Exception e) {
            throw new IllegalStateException("cannot start the stub server", e);
        }
    }

    private static SSLContext tlsContext() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(System.getProperty("stub.tls.dir"), "server.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    public String baseUrl() {
        return "https://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public void revokeTokens() {
        sessions.clear();
    }

    public int authCount() {
        return authCount.get();
    }

    public synchronized void failNext(int count, int status) {
        failuresLeft = count;
        failureStatus = status;
    }

    public List<Map<String, Object>> callbacks() {
        return callbacks.stream().<Map<String, Object>>map(LinkedHashMap::new).toList();
    }

    public List<String> requests() {
        return List.copyOf(requests);
    }

    public String lastAuthorization() {
        return lastAuthorization;
    }

    private synchronized int takeFailure() {
        if (failuresLeft <= 0) return 0;
        failuresLeft--;
        return failureStatus;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(method + " " + path + (query == null ? "" : "?" + query));
        int status = 200;
        Object answer;
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (path.equals("/api/v1/auth")) {
                answer = auth(method, parse(body));
            } else {
                lastAuthorization = exchange.getRequestHeaders().getFirst("Authorization");
                int failure = takeFailure();
                if (failure != 0) throw new HttpError(failure, "unavailable");
                answer = route(method, path, query, parse(body), session(lastAuthorization));
            }
        } catch (HttpError e) {
            status = e.status;
            answer = error(e.status, e.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            answer = error(500, String.valueOf(e));
        }
        byte[] bytes = JSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (var out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Session session(String authorization) {
        Session session = authorization != null && authorization.startsWith("Bearer ")
                ? sessions.get(authorization.substring("Bearer ".length())) : null;
        if (session == null || session.expiresAt() <= nowSeconds()) throw new HttpError(401, "unauthorized");
        return session;
    }

    private Object auth(String method, Object body) {
        if (!method.equals("POST")) throw new HttpError(404, "not found");
        String idToken = text(map(body).get("options") instanceof Map<?, ?> options ? options.get("id_token") : null);
        if (text(map(body).get("verifier")) == null || idToken == null) throw new HttpError(400, "bad auth");
        String token = UUID.randomUUID().toString();
        String userId = "user-" + sha256Hex(idToken).substring(0, 8);
        long expiresAt = nowSeconds() + ((Number) data.get("token_ttl_seconds")).longValue();
        sessions.put(token, new Session(userId, expiresAt));
        authCount.incrementAndGet();
        return Map.of("access_token", token, "expires_at", expiresAt, "user_id", userId);
    }

    private Object route(String method, String rawPath, String query, Object body, Session session) {
        String[] p = rawPath.startsWith("/api/v1/")
                ? rawPath.substring("/api/v1/".length()).split("/", -1) : new String[0];
        for (int i = 0; i < p.length; i++) p[i] = URLDecoder.decode(p[i].replace("+", "%2B"), StandardCharsets.UTF_8);
        if (is(method, p, "POST", "bots", "callback")) return callback(body);
        if (is(method, p, "GET", "bots", "*")) return bot(p[1]);
        if (is(method, p, "GET", "bots", "*", "miniapps", "*")) return botApp(p[1], p[3]);
        if (is(method, p, "POST", "miniapps", "launch")) return launch(map(body), session);
        if (is(method, p, "POST", "miniapps", "batch")) return batch(body);
        if (is(method, p, "POST", "miniapps", "custom-method")) return customMethod(map(body), session);
        if (is(method, p, "GET", "miniapps", "*")) return found(find("miniapps", "id", p[1]), "mini app not found");
        if (is(method, p, "GET", "dapps", "*")) return found(find("dapps", "id", p[1]), "dapp not found");
        if (is(method, p, "GET", "dapps", "*", "launch")) return launchDApp(p[1], queryParam(query, "url"));
        if (is(method, p, "POST", "share", "links")) return createShare(body);
        if (is(method, p, "GET", "share", "*")) return Map.of("share_info", found(shares.get(p[1]), "share not found"));
        if (is(method, p, "POST", "ai", "completions")) return complete(map(body));
        throw new HttpError(404, "not found");
    }

    private static boolean is(String method, String[] path, String expectedMethod, String... pattern) {
        if (!method.equals(expectedMethod) || path.length != pattern.length) return false;
        for (int i = 0; i < path.length; i++) {
            if (pattern[i].equals("*") ? path[i].isEmpty() : !pattern[i].equals(path[i])) return false;
        }
        return true;
    }

    private Object callback(Object body) {
        Map<String, Object> params = map(body);
        for (String key : List.of("chat_id", "bot_id", "message_id", "callback_data")) {
            if (text(params.get(key)) == null) throw new HttpError(400, "bad callback");
        }
        if (find("bots", "id", params.get("bot_id")) == null) throw new HttpError(400, "bad callback");
        callbacks.add(params);
        return Map.of();
    }

    private Map<String, Object> bot(String idOrName) {
        Map<String, Object> bot = find("bots", "id", idOrName);
        return found(bot != null ? bot : find("bots", "name", idOrName), "bot not found");
    }

    private Object botApp(String botIdOrName, String name) {
        Object botId = bot(botIdOrName).get("id");
        return found(list("miniapps").stream()
                .filter(app -> botId.equals(app.get("bot_id")))
                .filter(app -> name.equals(app.get("identifier")) || name.equals(app.get("name")))
                .findFirst().orElse(null), "mini app not found");
    }

    private Object launch(Map<String, Object> params, Session session) {
        Map<String, Object> app = found(find("miniapps", "id", params.get("app_id")), "mini app not found");
        if ("offline".equals(app.get("status"))) throw new HttpError(460, "mini app is offline");
        String url = (String) app.get("url");
        StringBuilder launchUrl = new StringBuilder(url).append(url.contains("?") ? "&" : "?")
                .append("lang=").append(encode(params.get("language_code")))
                .append("&platform=").append(encode(params.get("platform")))
                .append("&user=").append(encode(session.userId()));
        if (params.get("start_params") != null) launchUrl.append("&startapp=").append(encode(params.get("start_params")));
        launchUrl.append("&theme=").append(encode(JSON.toJson(params.get("theme_params"))));
        return Map.of("url", launchUrl.toString(), "miniapp_obj", app);
    }

    private Object batch(Object body) {
        if (!(body instanceof List<?> ids)) throw new HttpError(400, "bad batch");
        List<Map<String, Object>> items = new ArrayList<>();
        for (Object id : ids) {
            Map<String, Object> app = find("miniapps", "id", id);
            if (app != null) items.add(app);
        }
        return Map.of("items", items);
    }

    private Object customMethod(Map<String, Object> body, Session session) {
        String method = String.valueOf(body.get("method"));
        if (!List.of("setStorageValue", "getStorageValue", "removeStorageValue", "getStorageKeys").contains(method)) {
            throw new HttpError(404, "unknown method");
        }
        String appId = text(body.get("app_id"));
        if (appId == null) throw new HttpError(400, "bad params");
        Map<String, Object> params = Map.of();
        if (body.get("params") != null) {
            try {
                params = map(JSON.fromJson(String.valueOf(body.get("params"))));
            } catch (IOException | RuntimeException e) {
                throw new HttpError(400, "bad params");
            }
        }
        var values = storage.computeIfAbsent(session.userId() + "\n" + appId, k -> new ConcurrentSkipListMap<>());
        if (method.equals("getStorageKeys")) return result(JSON.toJson(new ArrayList<>(values.keySet())));
        if (!(params.get("key") instanceof String key)) throw new HttpError(400, "bad params");
        switch (method) {
            case "setStorageValue" -> {
                if (!(params.get("value") instanceof String value)) throw new HttpError(400, "bad params");
                values.put(key, value);
                return result("true");
            }
            case "removeStorageValue" -> {
                values.remove(key);
                return result("true");
            }
            default -> {
                return result(values.get(key));
            }
        }
    }

    private Object launchDApp(String id, String url) {
        Map<String, Object> dApp = found(find("dapps", "id", id), "dapp not found");
        if (url == null || url.isEmpty()) throw new HttpError(400, "missing url");
        String redirect = url + (url.contains("?") ? "&" : "?") + "dapp_id=" + encode(id);
        return Map.of("redirect_url", redirect, "is_risk", !url.startsWith((String) dApp.get("url")));
    }

    private Object createShare(Object body) {
        Map<String, Object> info = map(body);
        boolean valid = info.values().stream().allMatch(v -> v instanceof String);
        String appId = text(info.get("app_id"));
        if (!valid || appId == null || find("miniapps", "id", appId) == null && find("dapps", "id", appId) == null) {
            throw new HttpError(400, "bad share");
        }
        StringBuilder code = new StringBuilder();
        do {
            code.setLength(0);
            for (int i = 0; i < 8; i++) code.append(ALPHANUMERIC.charAt(random.nextInt(ALPHANUMERIC.length())));
        } while (shares.putIfAbsent(code.toString(), new LinkedHashMap<>(info)) != null);
        return Map.of("short_url", baseUrl() + "s/" + code);
    }

    private Object complete(Map<String, Object> body) {
        Object promptId = body.get("prompt_id");
        Map<String, Object> prompt = found(promptId instanceof Number n && n.doubleValue() == Math.rint(n.doubleValue())
                ? find("prompts", "id", n.longValue()) : null, "prompt not found");
        Map<String, Object> args = map(body.get("args"));
        Matcher matcher = PLACEHOLDER.matcher((String) prompt.get("template"));
        StringBuilder text = new StringBuilder();
        while (matcher.find()) {
            Object value = args.get(matcher.group(1));
            if (value == null) throw new HttpError(400, "missing arg " + matcher.group(1));
            matcher.appendReplacement(text, Matcher.quoteReplacement(String.valueOf(value)));
        }
        matcher.appendTail(text);
        return Map.of("result", text.toString());
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> list(String name) {
        return (List<Map<String, Object>>) data.get(name);
    }

    private Map<String, Object> find(String listName, String key, Object value) {
        return value == null ? null
                : list(listName).stream().filter(item -> value.equals(item.get(key))).findFirst().orElse(null);
    }

    private static <T> T found(T value, String message) {
        if (value == null) throw new HttpError(404, message);
        return value;
    }

    private static Object parse(byte[] body) {
        try {
            return body.length == 0 ? null : JSON.fromJson(new String(body, StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object value) {
        return value instanceof Map<?, ?> m ? (Map<String, Object>) m : Map.of();
    }

    private static String text(Object value) {
        return value instanceof String s && !s.isEmpty() ? s : null;
    }

    private static Map<String, Object> result(String value) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("result", value);
        return answer;
    }

    private static Map<String, Object> error(int code, String message) {
        return Map.of("code", code, "error", message);
    }

    private static String queryParam(String rawQuery, String name) {
        if (rawQuery == null) return null;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            if (key.equals(name)) return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
        }
        return null;
    }

    private static String encode(Object value) {
        return URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8);
    }

    private static String sha256Hex(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static long nowSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    private static Object integralNumbersAsLong(Object value) {
        if (value instanceof Double d && d == Math.rint(d) && !d.isInfinite()) return d.longValue();
        if (value instanceof Map<?, ?> m) {
            Map<Object, Object> copy = new LinkedHashMap<>();
            m.forEach((k, v) -> copy.put(k, integralNumbersAsLong(v)));
            return copy;
        }
        if (value instanceof List<?> l) return l.stream().map(OpenPlatformServer::integralNumbersAsLong).toList();
        return value;
    }
}
