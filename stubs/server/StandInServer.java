// Stand-in for the app's backend server, which can't be had here: a small local HTTP server
// (127.0.0.1 only) that computes its answers from the request, from /server/data.json on the
// class path and from the state it keeps (tourist users and their tokens, each user's cities,
// push ids and privacy flags per device).
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInServer {

    /** One request as the server saw it; token and udi are the effective values (header, else parameter), null if absent. */
    public static final class Recorded {
        public final String path;
        public final Map<String, String> params;
        public final String token;
        public final String udi;

        Recorded(String path, Map<String, String> params, String token, String udi) {
            this.path = path;
            this.params = Collections.unmodifiableMap(new LinkedHashMap<String, String>(params));
            this.token = token;
            this.udi = udi;
        }
    }

    /** Thrown inside a handler to answer with an error envelope (HTTP 200 unless httpStatus says otherwise). */
    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int httpStatus;
        final int code;

        Fail(int httpStatus, int code, String message) {
            super(message);
            this.httpStatus = httpStatus;
            this.code = code;
        }
    }

    private static final class User {
        final int id;
        final String udi;
        String token;
        final List<String> cityIds;

        User(int id, String udi, List<String> cityIds) {
            this.id = id;
            this.udi = udi;
            this.cityIds = cityIds;
        }
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final HttpServer server;
    private final ExecutorService executor;
    private final JsonObject data;
    private final Map<String, String> cityNames = new LinkedHashMap<String, String>();

    // All state below is guarded by "this".
    private final List<Recorded> recorded = new ArrayList<Recorded>();
    private final Map<String, User> usersByUdi = new HashMap<String, User>();
    private final Map<String, User> usersByToken = new HashMap<String, User>();
    private final Map<String, Map<String, String>> pushIds = new HashMap<String, Map<String, String>>();
    private final Map<String, Boolean> privacyAgreed = new HashMap<String, Boolean>();
    private int nextUserId = 10001;

    private StandInServer(HttpServer server, ExecutorService executor, JsonObject data) {
        this.server = server;
        this.executor = executor;
        this.data = data;
        for (JsonElement city : data.getAsJsonArray("cities")) {
            JsonObject c = city.getAsJsonObject();
            cityNames.put(c.get("city_id").getAsString(), c.get("city_name").getAsString());
        }
    }

    /** Starts the server on 127.0.0.1:port (0 picks a free port). */
    public static StandInServer start(int port) {
        JsonObject data = loadData();
        ExecutorService executor = Executors.newFixedThreadPool(4);
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            executor.shutdownNow();
            throw new UncheckedIOException(e);
        }
        final StandInServer s = new StandInServer(http, executor, data);
        http.createContext("/", s::handle);
        http.setExecutor(executor);
        http.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public synchronized List<Recorded> requests() {
        return Collections.unmodifiableList(new ArrayList<Recorded>(recorded));
    }

    public synchronized String pushId(String udi, String name) {
        Map<String, String> ids = pushIds.get(udi);
        return ids == null ? null : ids.get(name);
    }

    public synchronized void setPrivacyAgreed(String udi, boolean agreed) {
        privacyAgreed.put(udi, agreed);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        System.out.println(start(port).baseUrl());
    }

    // ---- request handling -------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        JsonObject reply;
        try {
            String path = ex.getRequestURI().getPath();
            if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            Map<String, String> params = new LinkedHashMap<String, String>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            type = type == null ? "" : type.toLowerCase();
            Fail bodyError = null;
            try {
                if (type.contains("application/json") || (type.isEmpty() && body.trim().startsWith("{"))) {
                    parseJson(body, params);
                } else {
                    parseForm(body, params);
                }
            } catch (Fail f) {
                bodyError = f; // recorded first, answered below
            }
            String token = pick(ex.getRequestHeaders().getFirst("token"), params.get("token"));
            String udi = pick(ex.getRequestHeaders().getFirst("udi"), params.get("udi"));
            synchronized (this) {
                recorded.add(new Recorded(path, params, token, udi));
            }
            if (bodyError != null) throw bodyError;
            String method = ex.getRequestMethod();
            if (!"GET".equals(method) && !"POST".equals(method)) {
                throw new Fail(405, 405, "不支持的请求方法 " + method);
            }
            reply = envelope(0, "成功", route(path, params, token, udi));
        } catch (Fail f) {
            status = f.httpStatus;
            reply = envelope(f.code, f.getMessage(), null);
        } catch (RuntimeException e) {
            status = 500;
            reply = envelope(500, "服务器内部错误: " + e, null);
        }
        byte[] out = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonElement route(String path, Map<String, String> params, String token, String udi) {
        if ("/login/temp".equals(path)) return loginTemp(require("udi", udi));
        if ("/refresh".equals(path)) return refresh(userFor(token));
        if ("/user".equals(path)) return userJson(userFor(token));
        if ("/app/config".equals(path)) return appConfig(udi);
        if ("/city/userCityList".equals(path)) return cityList(userFor(token));
        if ("/push/cid_upload".equals(path)) return cidUpload(require("udi", udi), params);
        if ("/app/getConfigList".equals(path)) return data.getAsJsonArray("ad_configs").deepCopy();
        if ("/app/getByName/v2".equals(path) || "/app/getByName".equals(path)) return adConfig(require("name", params.get("name")));
        if ("/ad/report".equals(path) || "/ad/reportPre".equals(path)) return received(require("action", params.get("action")));
        throw new Fail(404, 404, "未知路径 " + path);
    }

    private synchronized JsonElement loginTemp(String udi) {
        User user = usersByUdi.get(udi);
        if (user == null) {
            List<String> cities = new ArrayList<String>();
            for (JsonElement id : data.getAsJsonArray("default_city_ids")) cities.add(id.getAsString());
            user = new User(nextUserId++, udi, cities);
            usersByUdi.put(udi, user);
        } else {
            usersByToken.remove(user.token);
        }
        user.token = newToken();
        usersByToken.put(user.token, user);
        return userJson(user);
    }

    private synchronized JsonElement refresh(User user) {
        JsonObject o = new JsonObject();
        o.addProperty("token", user.token);
        return o;
    }

    private synchronized User userFor(String token) {
        User user = token == null ? null : usersByToken.get(token);
        if (user == null) throw new Fail(200, 401, "登录已失效");
        return user;
    }

    private synchronized JsonElement userJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("token", u.token);
        o.addProperty("nickname", "游客" + u.id);
        o.addProperty("member", 0);
        o.addProperty("online", 1);
        o.addProperty("deleted", 0);
        o.addProperty("need_bind_phone", false);
        o.addProperty("udi", u.udi);
        return o;
    }

    private synchronized JsonElement appConfig(String udi) {
        JsonObject tabs = new JsonObject();
        tabs.add("data", data.getAsJsonArray("nav_tabs").deepCopy());
        JsonObject o = new JsonObject();
        o.add("nav_tabs", tabs);
        Boolean agreed = udi == null ? null : privacyAgreed.get(udi);
        o.addProperty("privacy_agreed", agreed != null ? agreed : data.get("privacy_agreed").getAsBoolean());
        return o;
    }

    private synchronized JsonElement cityList(User user) {
        JsonArray list = new JsonArray();
        for (String id : user.cityIds) {
            JsonObject c = new JsonObject();
            c.addProperty("city_id", id);
            c.addProperty("city_name", cityNames.get(id));
            list.add(c);
        }
        return list;
    }

    private synchronized JsonElement cidUpload(String udi, Map<String, String> params) {
        Map<String, String> ids = pushIds.get(udi);
        if (ids == null) {
            ids = new LinkedHashMap<String, String>();
            pushIds.put(udi, ids);
        }
        for (Map.Entry<String, String> e : params.entrySet()) {
            String name = e.getKey();
            if (name.length() > 4 && name.endsWith("_cid") && !e.getValue().isEmpty()) ids.put(name, e.getValue());
        }
        JsonObject o = new JsonObject();
        o.addProperty("udi", udi);
        o.addProperty("saved", ids.size());
        return o;
    }

    /** One placement's ad config; an unknown name has none. */
    private JsonElement adConfig(String name) {
        for (JsonElement c : data.getAsJsonArray("ad_configs")) {
            if (name.equals(c.getAsJsonObject().get("name").getAsString())) return c.deepCopy();
        }
        throw new Fail(200, 404, "没有广告配置 " + name);
    }

    /** An ad event report: kept in requests(), answered with its action. */
    private static JsonElement received(String action) {
        JsonObject o = new JsonObject();
        o.addProperty("action", action);
        return o;
    }

    // ---- helpers ----------------------------------------------------------------------------

    private static JsonObject envelope(int code, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("errorCode", code);
        o.addProperty("errorMessage", message);
        if (data != null) o.add("data", data);
        return o;
    }

    private static String require(String name, String value) {
        if (value == null) throw new Fail(200, 400, "缺少参数 " + name);
        return value;
    }

    /** The header if non-empty, else the parameter if non-empty, else null. */
    private static String pick(String header, String param) {
        if (header != null && !header.isEmpty()) return header;
        return param != null && !param.isEmpty() ? param : null;
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            if (!key.isEmpty()) into.put(key, value);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        } catch (IllegalArgumentException e) {
            throw new Fail(200, 400, "参数编码有误: " + s);
        }
    }

    private static void parseJson(String body, Map<String, String> into) {
        if (body.trim().isEmpty()) return;
        JsonElement root;
        try {
            root = JsonParser.parseString(body);
        } catch (JsonParseException e) {
            throw new Fail(200, 400, "请求体不是合法的JSON");
        }
        if (!root.isJsonObject()) throw new Fail(200, 400, "请求体必须是JSON对象");
        for (Map.Entry<String, JsonElement> e : root.getAsJsonObject().entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonNull()) continue;
            into.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
        }
    }

    private static String newToken() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder sb = new StringBuilder(32);
        for (byte b : bytes) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) != -1; ) buf.write(chunk, 0, n);
        return buf.toByteArray();
    }

    private static JsonObject loadData() {
        InputStream in = StandInServer.class.getResourceAsStream("/server/data.json");
        if (in == null) throw new IllegalStateException("resource /server/data.json not on the class path");
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
