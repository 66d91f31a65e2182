// Stand-in for the app's backend server, which can't be had here: a small local HTTP server
// (127.0.0.1 only) that computes its answers from the request, from /server/data.json on the
// class path and from the state it keeps (tourist users and their tokens, each user's cities and
// coins, the float red packets and daily tasks they finished, the accounts signed in by phone or
// WeChat, push ids and privacy flags per device, the red-packet notices each user read). Weather is computed, not stored: each city's
// climate in data.json plus a hash of (city id, date) gives the same answer all day long.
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
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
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
        int coins;
        // The coin bubbles of coinDay: the page indexes listed, and per position 0 = open,
        // 1 = got, 2 = got and doubled (a position is shared by all pages).
        String coinDay = "";
        final Set<Integer> coinIndexes = new HashSet<Integer>();
        final int[] bubbles = new int[4];
        // The float red packets (by page position) and the tasks (by id) done on taskDay.
        String taskDay = "";
        final Set<Integer> floatRedGot = new HashSet<Integer>();
        final Set<Integer> tasksDone = new HashSet<Integer>();
        // The golden eggs (by position) opened on taskDay.
        final Set<Integer> eggsOpened = new HashSet<Integer>();
        // The panel red packet and the life advice video's coins got on taskDay.
        boolean panelGot;
        boolean lifeCoinGot;

        User(int id, String udi, List<String> cityIds) {
            this.id = id;
            this.udi = udi;
            this.cityIds = cityIds;
        }
    }

    /** One city's climate (data.json "weather"). */
    private static final class Climate {
        final String cityId;
        final int baseMin;
        final int baseMax;
        final List<String> conditions = new ArrayList<String>();
        final double longitude;
        final double latitude;

        Climate(JsonObject o) {
            cityId = o.get("city_id").getAsString();
            baseMin = o.get("base_min").getAsInt();
            baseMax = o.get("base_max").getAsInt();
            for (JsonElement c : o.getAsJsonArray("conditions")) conditions.add(c.getAsString());
            longitude = o.get("longitude").getAsDouble();
            latitude = o.get("latitude").getAsDouble();
        }
    }

    /** One day of a city's weather, computed from the city id and the date. */
    private static final class Day {
        final LocalDate date;
        final String dayWeather;
        final String nightWeather;
        final int max;
        final int min;
        final int aqi;
        final int humidity;
        final String wind;
        final String windSpeed;

        Day(Climate c, LocalDate date) {
            String id = c.cityId;
            String d = date.toString();
            int n = c.conditions.size();
            this.date = date;
            dayWeather = c.conditions.get(pick(n, id, d, "day"));
            nightWeather = c.conditions.get(pick(n, id, d, "night"));
            boolean wet = isWet(dayWeather);
            int shift = pick(5, id, d, "shift") - 2;
            max = c.baseMax + shift - (wet ? 2 : 0);
            min = Math.min(c.baseMin + shift + pick(3, id, d, "min") - 1, max - 2);
            aqi = (20 + pick(140, id, d, "aqi")) * (wet ? 2 : 3) / 3;
            humidity = (wet ? 70 : 30) + pick(25, id, d, "humidity");
            wind = WINDS[pick(WINDS.length, id, d, "wind")];
            windSpeed = (1 + pick(4, id, d, "wind_speed")) + "级";
        }
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    private static final DateTimeFormatter MONTH_DAY = DateTimeFormatter.ofPattern("MM/dd");
    private static final String[] WEEK = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
    private static final String[] WINDS = {"北风", "东北风", "东风", "东南风", "南风", "西南风", "西风", "西北风"};
    /** Cities in the hot-city list (a grid of three columns). */
    private static final int HOT_CITY_COUNT = 9;
    private static final List<String> TOKEN_PATHS = Arrays.asList("/weather/twoDays", "/weather/twentyFour",
            "/weather/fifteenDays", "/weather/lifeAssistant", "/weather/getVoiceBroadcast", "/weather/forecast_video",
            "/weather/rainLive", "/news/getNewsList", "/getRandomCoin/getCoinList", "/getRandomCoin/addCoin",
            "/weather/air", "/weather/newLifeWeather", "/floatRedPackage/getUserFloatRedPackage",
            "/floatRedPackage/addCoin", "/bddTask/finishTask", "/bddTask/getTasks", "/floatRedPackage/getFloatAdList",
            "/floatRedPackage/openFloatAd", "/floatRedPackage/getUserPanelRedPackage", "/floatRedPackage/addPanelCoin",
            "/floatRedPackage/addLifeCoin");

    private final HttpServer server;
    private final ExecutorService executor;
    private final JsonObject data;
    private final Map<String, String> cityNames = new LinkedHashMap<String, String>();
    private final Map<String, Climate> climates = new HashMap<String, Climate>();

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
        for (JsonElement w : data.getAsJsonArray("weather")) {
            Climate c = new Climate(w.getAsJsonObject());
            climates.put(c.cityId, c);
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

    /** The coin balance of the user holding this token. */
    public synchronized int coins(String token) {
        User user = token == null ? null : usersByToken.get(token);
        if (user == null) throw new IllegalArgumentException("no user has token " + token);
        return user.coins;
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        System.out.println(start(port).baseUrl());
    }

    // ---- request handling -------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        String filePath = ex.getRequestURI().getPath();
        if (filePath.equals("/secretary") || filePath.startsWith("/secretary/")) {
            serveSecretaryFile(ex, filePath.substring("/secretary".length()));
            return;
        }
        if (filePath.startsWith("/page/")) {
            servePage(ex, filePath.substring("/page/".length()));
            return;
        }
        if (filePath.startsWith("/h5/")) {
            serveH5Page(ex, filePath.substring("/h5/".length()));
            return;
        }
        if (filePath.startsWith("/res/")) {
            serveImage(ex, filePath.substring("/res/".length()));
            return;
        }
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
            String host = ex.getRequestHeaders().getFirst("Host");
            String origin = "http://" + (host != null && !host.isEmpty() ? host : "127.0.0.1:" + port());
            reply = envelope(0, "成功", route(path, params, token, udi, origin));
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

    /** The pictures and videos the data hands out (float red packets, self-run ads' videos), from this server's res/ folder. */
    private void serveImage(HttpExchange ex, String name) throws IOException {
        InputStream in = name.matches("[a-z_]+\\.(png|mp4)") ? StandInServer.class.getResourceAsStream("/server/res/" + name) : null;
        byte[] out = in == null ? ("no file " + name).getBytes(StandardCharsets.UTF_8) : readAll(in);
        ex.getResponseHeaders().set("Content-Type", in == null ? "text/plain; charset=utf-8" : name.endsWith(".mp4") ? "video/mp4" : "image/png");
        ex.sendResponseHeaders(in == null ? 404 : 200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** The assistant H5 page's files (data.json "secretary_files"); "/" is the page itself. */
    private void serveSecretaryFile(HttpExchange ex, String name) throws IOException {
        Map<String, String> params = new LinkedHashMap<String, String>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        synchronized (this) {
            recorded.add(new Recorded(ex.getRequestURI().getPath(), params, null, null));
        }
        String file = name.replaceFirst("^/+", "");
        if (file.isEmpty()) file = "index.html";
        JsonElement content = data.getAsJsonObject("secretary_files").get(file);
        int status = 200;
        String type;
        byte[] out;
        if (!"GET".equals(ex.getRequestMethod())) {
            status = 405;
            type = "text/plain; charset=utf-8";
            out = "method not allowed".getBytes(StandardCharsets.UTF_8);
        } else if (content == null) {
            status = 404;
            type = "text/plain; charset=utf-8";
            out = ("no file " + file).getBytes(StandardCharsets.UTF_8);
        } else {
            String ext = file.substring(file.lastIndexOf('.') + 1);
            type = "html".equals(ext) ? "text/html; charset=utf-8"
                    : "js".equals(ext) ? "application/javascript; charset=utf-8"
                    : "json".equals(ext) ? "application/json; charset=utf-8"
                    : "application/octet-stream";
            out = content.getAsString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** origin is "http://host:port" as the client reached this server, for the links it hands out. */
    private JsonElement route(String path, Map<String, String> params, String token, String udi, String origin) {
        if ("/login/temp".equals(path)) return loginTemp(require("udi", udi));
        if ("/refresh".equals(path)) return refresh(userFor(token));
        if ("/user".equals(path)) return userJson(userFor(token));
        if ("/app/config".equals(path)) return appConfig(udi);
        if ("/city/userCityList".equals(path)) return cityList(userFor(token));
        if ("/push/cid_upload".equals(path)) return cidUpload(require("udi", udi), params);
        if ("/app/getConfigList".equals(path)) return withOrigin(adConfigs(udi), origin);
        if ("/app/getByName/v2".equals(path) || "/app/getByName".equals(path)) return withOrigin(adConfig(require("name", params.get("name")), udi), origin);
        if ("/ad/report".equals(path) || "/ad/reportPre".equals(path)) return received(require("action", params.get("action")));
        if ("/city/bindCity".equals(path)) return bindCity(userFor(token), require("city_id", params.get("city_id")));
        if ("/city/deleteCity".equals(path)) return deleteCity(userFor(token), require("city_id", params.get("city_id")));
        if ("/city/hotCity".equals(path)) return hotCities();
        if ("/news/getMenu".equals(path)) return data.getAsJsonArray("news_columns").deepCopy();
        if ("/homePage/getActivityList".equals(path)) return activities(origin);
        if ("/pop/configs".equals(path)) return operatePopup(origin);
        // the user's account (mine tab): login by phone or WeChat, binding, deletion, contact
        if ("/check/send_code_check".equals(path)) return sendCode(require("phone", params.get("phone")));
        if ("/login/phone".equals(path)) return phoneLogin(require("udi", udi), require("phone", params.get("phone")), params.get("code"));
        if ("/login/wx".equals(path)) return wxLogin(require("open_id", params.get("open_id")));
        if ("/bind/phone".equals(path)) return bindPhone(userFor(token), require("phone", params.get("phone")), params.get("code"));
        if ("/bind/wx".equals(path)) return bindWx(userFor(token), require("open_id", params.get("open_id")));
        if ("/user/delete".equals(path)) return deleteAccount(userFor(token), require("udi", udi));
        if ("/getContactQQ".equals(path)) return data.get("contact_qq");
        if ("/userInvitation/invitationOtherUser".equals(path)) return acceptInvitation(userFor(token), require("invitation_code", params.get("invitation_code")));
        // push, the hourly weather notification, the red-packet notices and the widget's almanac
        if ("/push/push".equals(path)) return weatherNotice(climate(params));
        if ("/sys_notify/get_list".equals(path)) return sysNotices(userFor(token), origin);
        if ("/sys_notify/read_notify".equals(path)) return readSysNotice(userFor(token), intParam(params, "id", null));
        if (path.startsWith("/huangli/getWeeksSolar/")) return weekAlmanac(path.substring("/huangli/getWeeksSolar/".length()));
        // task and activity pages (the task module's JS handlers)
        if ("/task/addCoin".equals(path)) return taskAddCoin(userFor(token), intParam(params, "coin", null));
        if ("/report/joinGame".equals(path)) return joinGame(userFor(token), intParam(params, "level", null));
        if ("/game/success".equals(path)) return gameSuccess(userFor(token), intParam(params, "level", null));
        if ("/game/double".equals(path)) return gameDouble(userFor(token), intParam(params, "level", null));
        if ("/game/coinInfo".equals(path)) return gameCoinInfo(userFor(token));
        // calendar tab
        if (path.startsWith("/huangli/")) return almanac(pathDate(path));
        if (path.startsWith("/constellation/")) return fortune(pathDate(path), params.get("constellation"));
        if ("/holiday/year".equals(path)) return holidays(luckNow().getYear());
        if ("/coin/luck_time".equals(path)) return luckHours(userFor(token));
        if ("/coin/add_luck_coin".equals(path)) return addLuckCoin(userFor(token), intParam(params, "location", null));
        if ("/coin/luck_reward_coin".equals(path)) return luckRewardCoin(userFor(token), intParam(params, "position", null));
        if ("/coin/add_luck_reward_coin".equals(path)) return addLuckRewardCoin(userFor(token), intParam(params, "position", null));
        if (TOKEN_PATHS.contains(path)) {
            User user = userFor(token);
            if ("/news/getNewsList".equals(path)) return newsList(params, origin);
            if ("/weather/forecast_video".equals(path)) return forecastVideo(intParam(params, "index", null));
            if ("/getRandomCoin/getCoinList".equals(path)) return coinList(user, intParam(params, "index", 0));
            if ("/getRandomCoin/addCoin".equals(path)) return addCoin(user, params);
            if ("/weather/twoDays".equals(path)) return twoDays(climate(params));
            if ("/weather/twentyFour".equals(path)) return twentyFour(climate(params));
            if ("/weather/fifteenDays".equals(path)) return fifteenDays(climate(params));
            if ("/weather/lifeAssistant".equals(path)) return lifeAssistant(climate(params), now().toLocalDate());
            if ("/weather/getVoiceBroadcast".equals(path)) return voiceBroadcast(climate(params));
            if ("/weather/rainLive".equals(path)) return rainInfo(climate(params), now());
            if ("/weather/air".equals(path)) return air(climate(params), intParam(params, "type", null));
            if ("/weather/newLifeWeather".equals(path)) return dayLife(climate(params), dateParam(params, "date"));
            if ("/floatRedPackage/getUserFloatRedPackage".equals(path)) return floatRedPackages(user, intParam(params, "position", 0), origin);
            if ("/floatRedPackage/addCoin".equals(path)) return addFloatRedCoin(user, params);
            if ("/floatRedPackage/getUserPanelRedPackage".equals(path)) return panelRedPackage(user, origin);
            if ("/floatRedPackage/addPanelCoin".equals(path)) return addPanelCoin(user, intParam(params, "position", null));
            if ("/floatRedPackage/addLifeCoin".equals(path)) return addLifeCoin(user, intParam(params, "coin", null));
            if ("/bddTask/finishTask".equals(path)) return finishTask(user, intParam(params, "id", null));
            if ("/bddTask/getTasks".equals(path)) return tasks(user);
            if ("/floatRedPackage/getFloatAdList".equals(path)) return goldenEggs(user);
            if ("/floatRedPackage/openFloatAd".equals(path)) return openGoldenEgg(user, intParam(params, "position", null));
        }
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
        boolean member = accountsByPhone.containsValue(u) || accountsByOpenId.containsValue(u);
        o.addProperty("nickname", (member ? "用户" : "游客") + u.id);
        o.addProperty("member", member ? 1 : 0);
        o.addProperty("online", 1);
        o.addProperty("deleted", deletedAccounts.contains(u) ? 1 : 0);
        o.addProperty("coin", u.coins);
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
    private JsonElement adConfig(String name, String udi) {
        for (JsonElement c : adConfigs(udi)) {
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

    // ---- cities -----------------------------------------------------------------------------

    private synchronized JsonElement bindCity(User user, String cityId) {
        if (!cityNames.containsKey(cityId)) throw new Fail(200, 404, "未知城市");
        if (user.cityIds.contains(cityId)) throw new Fail(200, 1, cityNames.get(cityId) + "已在城市列表中");
        user.cityIds.add(cityId);
        return cityList(user);
    }

    private synchronized JsonElement deleteCity(User user, String cityId) {
        if (!cityNames.containsKey(cityId)) throw new Fail(200, 404, "未知城市");
        if (!user.cityIds.remove(cityId)) throw new Fail(200, 1, cityNames.get(cityId) + "不在城市列表中");
        return cityList(user);
    }

    /**
     * The cities of data.json that most users have in their lists, most first (ties in file
     * order), at most HOT_CITY_COUNT of them.
     */
    private synchronized JsonElement hotCities() {
        final Map<String, Integer> users = new HashMap<String, Integer>();
        for (User u : usersByUdi.values()) {
            for (String id : u.cityIds) users.merge(id, 1, Integer::sum);
        }
        List<String> ids = new ArrayList<String>(cityNames.keySet());
        ids.sort((a, b) -> users.getOrDefault(b, 0) - users.getOrDefault(a, 0));
        JsonArray list = new JsonArray();
        for (String id : ids.subList(0, Math.min(HOT_CITY_COUNT, ids.size()))) {
            JsonObject c = new JsonObject();
            c.addProperty("city_id", id);
            c.addProperty("city_name", cityNames.get(id));
            list.add(c);
        }
        return list;
    }

    // ---- weather ----------------------------------------------------------------------------

    private Climate climate(Map<String, String> params) {
        Climate c = climates.get(require("city_id", params.get("city_id")));
        if (c == null || !cityNames.containsKey(c.cityId)) throw new Fail(200, 404, "未知城市");
        return c;
    }

    private static LocalDateTime now() {
        return LocalDateTime.now(ZONE).truncatedTo(ChronoUnit.HOURS);
    }

    private static String hourWeather(Day d, int hour) {
        return hour >= 6 && hour < 18 ? d.dayWeather : d.nightWeather;
    }

    /** Lowest around 02:00, highest around 14:00. */
    private static int hourTemperature(Day d, int hour) {
        double f = (1 + Math.cos(2 * Math.PI * (hour - 14) / 24.0)) / 2;
        return (int) Math.round(d.min + (d.max - d.min) * f);
    }

    /** A WeatherModel: one hour when hour != null, else one day (temperature = the day's high). */
    private static JsonObject weatherModel(Day d, Integer hour) {
        JsonObject o = new JsonObject();
        o.addProperty("week", WEEK[d.date.getDayOfWeek().getValue() - 1]);
        o.addProperty("date", d.date.format(MONTH_DAY));
        o.addProperty("day_weather", d.dayWeather);
        o.addProperty("air_level", airLevel(d.aqi));
        o.addProperty("weather_date", d.date.toString());
        o.addProperty("weather_hour", hour == null ? "" : String.format("%02d:00", hour));
        o.addProperty("temperature", String.valueOf(hour == null ? d.max : hourTemperature(d, hour)));
        o.addProperty("weather", hour == null ? d.nightWeather : hourWeather(d, hour));
        return o;
    }

    /** A DayWeatherEntity for a whole day. */
    private static JsonObject dayEntity(Day d) {
        JsonObject o = new JsonObject();
        o.addProperty("temperature", d.max);
        o.addProperty("air_quality", d.aqi);
        o.addProperty("day", d.date.format(MONTH_DAY) + " " + WEEK[d.date.getDayOfWeek().getValue() - 1]);
        o.addProperty("max_temperature", d.max);
        o.addProperty("min_temperature", d.min);
        o.addProperty("weather", d.dayWeather);
        o.addProperty("air_level", airLevel(d.aqi));
        o.addProperty("wind", d.wind);
        o.addProperty("wind_speed", d.windSpeed);
        o.addProperty("humidity", d.humidity + "%");
        o.addProperty("fs", uvLevel(d));
        return o;
    }

    private JsonElement twoDays(Climate c) {
        LocalDateTime now = now();
        Day today = new Day(c, now.toLocalDate());
        JsonObject current = dayEntity(today);
        current.addProperty("temperature", hourTemperature(today, now.getHour()));
        current.addProperty("weather", hourWeather(today, now.getHour()));
        current.add("rainInfo", rainInfo(c, now));
        JsonObject o = new JsonObject();
        o.add("now", current);
        o.add("today", dayEntity(today));
        o.add("nextday", dayEntity(new Day(c, today.date.plusDays(1))));
        o.add("lastday", dayEntity(new Day(c, today.date.minusDays(1))));
        return o;
    }

    private JsonElement twentyFour(Climate c) {
        LocalDateTime now = now();
        JsonArray list = new JsonArray();
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        for (int i = 0; i < 24; i++) {
            LocalDateTime t = now.plusHours(i);
            JsonObject hour = weatherModel(new Day(c, t.toLocalDate()), t.getHour());
            int temp = hour.get("temperature").getAsInt();
            min = Math.min(min, temp);
            max = Math.max(max, temp);
            list.add(hour);
        }
        return dayHour(c, now.toLocalDate(), list, min, max);
    }

    private JsonElement fifteenDays(Climate c) {
        LocalDate today = now().toLocalDate();
        JsonArray list = new JsonArray();
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        for (int i = -1; i < 14; i++) {
            Day d = new Day(c, today.plusDays(i));
            min = Math.min(min, d.min);
            max = Math.max(max, d.max);
            list.add(weatherModel(d, null));
        }
        return dayHour(c, today, list, min, max);
    }

    /** A DayHourEntity; sunrise and sunset of the given day from the city's coordinates. */
    private static JsonObject dayHour(Climate c, LocalDate day, JsonArray list, int min, int max) {
        String[] sun = sunTimes(c, day);
        JsonObject o = new JsonObject();
        o.add("data", list);
        o.addProperty("sunrise", sun[0]);
        o.addProperty("sunset", sun[1]);
        o.addProperty("min_temp", min);
        o.addProperty("max_temp", max);
        return o;
    }

    /** Sunrise and sunset ("HH:mm", China Standard Time) of the day at the city's coordinates. */
    private static String[] sunTimes(Climate c, LocalDate day) {
        double declination = Math.toRadians(23.44) * Math.sin(2 * Math.PI * (284 + day.getDayOfYear()) / 365.0);
        double cos = -Math.tan(Math.toRadians(c.latitude)) * Math.tan(declination);
        double halfDay = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cos)))) * 4; // minutes
        double noon = 12 * 60 + (120 - c.longitude) * 4; // China Standard Time is solar time at 120°E
        return new String[] {clock(noon - halfDay), clock(noon + halfDay)};
    }

    /** An hour's AQI: the day's value moved by up to 15 either way, at least 5. */
    private static int hourAqi(Climate c, Day d, int hour) {
        return Math.max(5, d.aqi + pick(31, c.cityId, d.date.toString(), "aqi", String.valueOf(hour)) - 15);
    }

    /**
     * AirQualityEntity: type 1 the next 48 hours, type 2 the 15 days from yesterday; each
     * WeatherModel carries the AQI as its temperature and its level as air_level.
     */
    private JsonElement air(Climate c, int type) {
        if (type != 1 && type != 2) throw new Fail(200, 400, "参数有误 type");
        LocalDateTime now = now();
        JsonArray list = new JsonArray();
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        for (int i = 0; i < (type == 1 ? 48 : 15); i++) {
            JsonObject o;
            int aqi;
            if (type == 1) {
                LocalDateTime t = now.plusHours(i);
                Day d = new Day(c, t.toLocalDate());
                aqi = hourAqi(c, d, t.getHour());
                o = weatherModel(d, t.getHour());
                o.addProperty("date", String.format("%02d:00", t.getHour())); // the hourly list shows "date"
            } else {
                Day d = new Day(c, now.toLocalDate().plusDays(i - 1));
                aqi = d.aqi;
                o = weatherModel(d, null);
            }
            o.addProperty("temperature", String.valueOf(aqi));
            o.addProperty("air_level", airLevel(aqi));
            min = Math.min(min, aqi);
            max = Math.max(max, aqi);
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("data", list);
        o.addProperty("max_quality", max);
        o.addProperty("min_quality", min);
        return o;
    }

    /** SeventyTwoEntity: one day's weather and its life advice. */
    private JsonElement dayLife(Climate c, LocalDate date) {
        Day d = new Day(c, date);
        String[] sun = sunTimes(c, date);
        JsonObject w = new JsonObject();
        w.addProperty("day_weather", d.dayWeather);
        w.addProperty("max_temperature", d.max);
        w.addProperty("min_temperature", d.min);
        w.addProperty("wind_speed", d.windSpeed);
        w.addProperty("wind", d.wind);
        w.addProperty("humidity", String.valueOf(d.humidity)); // the page adds the %
        w.addProperty("air_level", airLevel(d.aqi));
        w.addProperty("zw", uvLevel(d));
        w.addProperty("sunrise", sun[0]);
        w.addProperty("sunset", sun[1]);
        JsonObject o = new JsonObject();
        o.add("weather", w);
        o.add("life", lifeAssistant(c, date));
        return o;
    }

    /** RainForecastEntity: rain or snow in the hour starting at "from" or the next two. */
    private JsonObject rainInfo(Climate c, LocalDateTime from) {
        String msg = "未来两小时无降水，放心出门吧";
        for (int i = 0; i <= 2; i++) {
            LocalDateTime t = from.plusHours(i);
            String w = hourWeather(new Day(c, t.toLocalDate()), t.getHour());
            if (isWet(w)) {
                msg = (i == 0 ? "当前有" + w : i + "小时后有" + w) + "，出门记得带伞";
                break;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("msg", msg);
        o.addProperty("longitude", String.valueOf(c.longitude));
        o.addProperty("latitude", String.valueOf(c.latitude));
        return o;
    }

    /** WeatherAdviceData items; each opens the life page whose news come from post_body. */
    private JsonElement lifeAssistant(Climate c, LocalDate date) {
        Day d = new Day(c, date);
        Day next = new Day(c, date.plusDays(1));
        String today = dayName(date) + d.dayWeather + "，" + d.min + "~" + d.max + "℃，";
        JsonArray list = new JsonArray();
        String[] dress = d.max >= 28 ? new String[] {"炎热", "宜穿短衫、短裤等清凉的夏季服装。"}
                : d.max >= 20 ? new String[] {"舒适", "宜穿长袖衬衫、单裤等服装。"}
                : d.max >= 10 ? new String[] {"较冷", "宜穿夹克、风衣、毛衣等春秋服装。"}
                : d.max >= 0 ? new String[] {"冷", "宜穿棉衣、羽绒服等厚实的冬装。"}
                : new String[] {"寒冷", "宜穿厚羽绒服，戴好帽子和手套。"};
        list.add(advice("穿衣指数", dress[0], today + dress[1]));
        boolean wetSoon = isWet(d.dayWeather) || isWet(d.nightWeather) || isWet(next.dayWeather);
        String days = date.equals(now().toLocalDate()) ? "今明两天" : "这两天";
        list.add(advice("洗车指数", wetSoon ? "不宜" : "适宜", today + dayName(next.date) + next.dayWeather
                + (wetSoon ? "，" + days + "有雨雪，洗车后容易再弄脏。" : "，" + days + "无雨雪，适合洗车。")));
        String cold = d.max - d.min >= 10 || d.min <= 0 ? "易发" : isWet(d.dayWeather) ? "较易发" : "少发";
        list.add(advice("感冒指数", cold, today + ("少发".equals(cold)
                ? "天气较舒适，感冒机率较低。" : "昼夜温差大或天气湿冷，注意增减衣物，多喝热水。")));
        String uv = uvLevel(d);
        list.add(advice("防晒指数", uv, today + ("强".equals(uv) || "很强".equals(uv)
                ? "紫外线较强，外出请涂抹防晒霜、戴遮阳帽。" : "紫外线较弱，外出可不做特别防护。")));
        JsonObject video = advice("好看视频", "领金币", "看完视频领取金币");
        video.addProperty("type", "2"); // plays the life video (tc_life_video1)
        list.add(video);
        return list;
    }

    /** 今天, 明天, 后天, 昨天, else the date as "M月d日". */
    private static String dayName(LocalDate date) {
        long days = ChronoUnit.DAYS.between(now().toLocalDate(), date);
        if (days == 0) return "今天";
        if (days == 1) return "明天";
        if (days == 2) return "后天";
        if (days == -1) return "昨天";
        return date.getMonthValue() + "月" + date.getDayOfMonth() + "日";
    }

    private JsonObject advice(String name, String describe, String detail) {
        String columnId = data.get("life_news_column_id").getAsString();
        JsonObject body = new JsonObject();
        body.addProperty("column_id", columnId);
        body.addProperty("last_news_id", "");
        body.addProperty("column", newsColumn(columnId).get("column").getAsString());
        body.addProperty("page", "1");
        body.addProperty("size", "8");
        body.addProperty("qid", "");
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("describe", describe);
        o.addProperty("type", "1");
        o.addProperty("detail", detail);
        o.add("post_body", body);
        return o;
    }

    private JsonElement voiceBroadcast(Climate c) {
        LocalDateTime now = now();
        Day d = new Day(c, now.toLocalDate());
        Day next = new Day(c, d.date.plusDays(1));
        String city = cityNames.get(c.cityId);
        JsonObject o = new JsonObject();
        o.addProperty("voice_broadcast_text", city + "今天" + d.dayWeather + "，最高气温" + d.max + "度，最低气温"
                + d.min + "度，" + d.wind + d.windSpeed + "，空气质量" + airLevel(d.aqi) + "。");
        JsonArray tips = new JsonArray();
        tips.add(city + "现在" + hourWeather(d, now.getHour()) + "，" + hourTemperature(d, now.getHour()) + "℃");
        tips.add(rainInfo(c, now).get("msg").getAsString());
        tips.add("明天" + next.dayWeather + "，" + next.min + "~" + next.max + "℃");
        o.add("assistant_text", tips);
        return o;
    }

    /** CCTVWeather: title from the index; nothing to fetch, so no image or video url. */
    private JsonElement forecastVideo(int index) {
        JsonArray titles = data.getAsJsonArray("forecast_videos");
        if (index < 0) throw new Fail(200, 400, "参数有误 index");
        LocalDate today = now().toLocalDate();
        JsonObject o = new JsonObject();
        o.addProperty("img_zm", "");
        o.addProperty("video_zm", "");
        o.addProperty("title", titles.get(index % titles.size()).getAsString() + " "
                + today.getMonthValue() + "月" + today.getDayOfMonth() + "日");
        return o;
    }

    private static boolean isWet(String weather) {
        return weather.contains("雨") || weather.contains("雪");
    }

    private static String airLevel(int aqi) {
        return aqi <= 50 ? "优" : aqi <= 100 ? "良" : aqi <= 150 ? "轻度污染" : "中度污染";
    }

    private static String uvLevel(Day d) {
        if ("晴".equals(d.dayWeather)) return d.max >= 25 ? "很强" : "强";
        return "多云".equals(d.dayWeather) ? "中等" : "阴".equals(d.dayWeather) ? "弱" : "最弱";
    }

    private static String clock(double minutes) {
        int m = (int) Math.round(minutes);
        return String.format("%02d:%02d", m / 60, m % 60);
    }

    /** A number in [0, bound) that depends only on the parts (FNV-1a, then mixed). */
    private static int pick(int bound, String... parts) {
        int h = 0x811c9dc5;
        for (String part : parts) {
            for (byte b : (part + "|").getBytes(StandardCharsets.UTF_8)) h = (h ^ (b & 0xff)) * 0x01000193;
        }
        h ^= h >>> 16;
        h *= 0x85ebca6b;
        h ^= h >>> 13;
        return (h & 0x7fffffff) % bound;
    }

    // ---- news and activities ----------------------------------------------------------------

    private JsonObject newsColumn(String columnId) {
        for (JsonElement c : data.getAsJsonArray("news_columns")) {
            if (columnId.equals(c.getAsJsonObject().get("column_id").getAsString())) return c.getAsJsonObject();
        }
        throw new Fail(200, 404, "未知栏目 " + columnId);
    }

    /** NewsEntity: one page (1-based; 0 counts as 1) of the column's news; post_body asks for the next page. */
    private JsonElement newsList(Map<String, String> params, String origin) {
        String columnId = params.containsKey("column_id") ? params.get("column_id") : params.get("columnId");
        JsonObject column = newsColumn(require("column_id", columnId));
        int page = Math.max(1, intParam(params, "page", 1));
        int size = intParam(params, "size", 8);
        if (size < 1 || size > 50) throw new Fail(200, 400, "参数有误 size");
        List<JsonObject> all = new ArrayList<JsonObject>();
        for (JsonElement n : data.getAsJsonArray("news")) {
            if (n.getAsJsonObject().getAsJsonArray("columns").contains(column.get("column_id"))) all.add(n.getAsJsonObject());
        }
        LocalDate today = now().toLocalDate();
        JsonArray list = new JsonArray();
        String lastId = params.containsKey("last_news_id") ? params.get("last_news_id") : "";
        int from = (int) Math.min((long) (page - 1) * size, all.size());
        for (int row = from; row < Math.min(from + size, all.size()); row++) {
            JsonObject n = all.get(row);
            JsonObject item = new JsonObject();
            item.add("content_img_list", new JsonArray());
            item.addProperty("content_info", n.get("content_info").getAsString());
            item.addProperty("content_time", today.minusDays(n.get("days_ago").getAsInt()).toString());
            item.addProperty("id", n.get("id").getAsString());
            item.addProperty("list_row", String.valueOf(row + 1));
            item.addProperty("source", n.get("source").getAsString());
            item.addProperty("title", n.get("title").getAsString());
            item.addProperty("url", origin + "/h5/news/" + n.get("id").getAsString());
            list.add(item);
            lastId = n.get("id").getAsString();
        }
        JsonObject body = new JsonObject();
        body.addProperty("column_id", column.get("column_id").getAsString());
        body.addProperty("last_news_id", lastId);
        body.addProperty("column", column.get("column").getAsString());
        body.addProperty("page", String.valueOf((long) page + 1));
        body.addProperty("size", String.valueOf(size));
        body.addProperty("qid", params.containsKey("qid") ? params.get("qid") : "");
        JsonObject o = new JsonObject();
        o.add("list", list);
        o.add("post_body", body);
        return o;
    }

    /** ActivityEntity list; links point at this server's own pages, an empty path stays empty. */
    private JsonElement activities(String origin) {
        JsonArray list = new JsonArray();
        for (JsonElement a : data.getAsJsonArray("activities")) {
            String path = a.getAsJsonObject().get("path").getAsString();
            JsonObject o = new JsonObject();
            o.addProperty("link", path.isEmpty() ? "" : origin + path);
            o.addProperty("campaign_id", a.getAsJsonObject().get("campaign_id").getAsString());
            list.add(o);
        }
        return list;
    }

    // ---- coin bubbles -----------------------------------------------------------------------

    /** Starts a fresh set of bubbles when the day has changed since the user's last call. */
    private static void coinDay(User user) {
        String today = LocalDate.now(ZONE).toString();
        if (!today.equals(user.coinDay)) {
            user.coinDay = today;
            user.coinIndexes.clear();
            Arrays.fill(user.bubbles, 0);
        }
    }

    private int bubbleCoin(User user, int index, int position) {
        JsonObject b = data.getAsJsonArray("coin_bubbles").get(position).getAsJsonObject();
        int min = b.get("min").getAsInt();
        return min + pick(b.get("max").getAsInt() - min + 1,
                String.valueOf(user.id), user.coinDay, String.valueOf(index), String.valueOf(position));
    }

    /** The 4 RandomCoin bubbles of this page index today; got ones keep is_get 1 on every page. */
    private synchronized JsonElement coinList(User user, int index) {
        coinDay(user);
        user.coinIndexes.add(index);
        JsonArray list = new JsonArray();
        JsonArray bubbles = data.getAsJsonArray("coin_bubbles");
        for (int p = 0; p < bubbles.size(); p++) {
            JsonObject o = new JsonObject();
            o.addProperty("coin", bubbleCoin(user, index, p));
            o.addProperty("is_random", bubbles.get(p).getAsJsonObject().get("is_random").getAsInt());
            o.addProperty("is_get", user.bubbles[p] == 0 ? 0 : 1);
            list.add(o);
        }
        return list;
    }

    /**
     * Collects the bubble at position: adds its coin (which must be that bubble's coin on a page
     * listed today) to the balance and answers ChipsEntity. add_double 1 adds it once more after it
     * was collected (the reward video).
     */
    private synchronized JsonElement addCoin(User user, Map<String, String> params) {
        int position = intParam(params, "position", null);
        boolean twice = intParam(params, "add_double", 0) == 1;
        if (position < 0 || position >= user.bubbles.length) throw new Fail(200, 400, "没有这个金币气泡");
        int coin = intParam(params, "coin", null);
        coinDay(user);
        boolean listed = false;
        for (int index : user.coinIndexes) listed |= bubbleCoin(user, index, position) == coin;
        if (!listed) throw new Fail(200, 400, "金币数与气泡不符");
        int state = user.bubbles[position];
        if (!twice && state != 0) throw new Fail(200, 1, "今天已经领过这个金币了");
        if (twice && state == 0) throw new Fail(200, 1, "请先领取这个金币");
        if (twice && state == 2) throw new Fail(200, 1, "这个金币已经翻倍过了");
        user.bubbles[position] = twice ? 2 : 1;
        user.coins += coin;
        JsonObject o = new JsonObject();
        o.addProperty("chip", twice ? 0 : data.getAsJsonArray("coin_bubbles").get(position).getAsJsonObject().get("chip").getAsInt());
        return o;
    }

    // ---- float red packets and daily tasks --------------------------------------------------

    /** Starts a fresh day of float red packets and tasks when the day has changed. */
    private static void taskDay(User user) {
        String today = LocalDate.now(ZONE).toString();
        if (!today.equals(user.taskDay)) {
            user.taskDay = today;
            user.floatRedGot.clear();
            user.tasksDone.clear();
            user.eggsOpened.clear();
            user.panelGot = false;
            user.lifeCoinGot = false;
        }
    }

    /** The page's settings in data.json "float_red_packages" (position 0 = weather tab, 1 = 72 hours, 2 = cities, 3 = air quality). */
    private JsonObject floatRedPage(int position) {
        for (JsonElement p : data.getAsJsonArray("float_red_packages")) {
            if (p.getAsJsonObject().get("position").getAsInt() == position) return p.getAsJsonObject();
        }
        throw new Fail(200, 404, "没有这个位置的悬浮红包");
    }

    /**
     * Today's coin of a reward of [kind] ("float_red" per page, "egg" per golden egg) between its
     * coin_min and coin_max: the same all day for one user.
     */
    private static int dailyCoin(User user, JsonObject reward, String kind) {
        int min = reward.get("coin_min").getAsInt();
        return min + pick(reward.get("coin_max").getAsInt() - min + 1, String.valueOf(user.id), user.taskDay,
                kind, reward.get("position").getAsString());
    }

    /** FloatRedPackageList of a page: its display switches and today's one red packet (is_get 1 once got). */
    private synchronized JsonElement floatRedPackages(User user, int position, String origin) {
        JsonObject page = floatRedPage(position);
        taskDay(user);
        JsonObject info = new JsonObject();
        for (String key : new String[] {"status", "tui_state", "priority", "location_state", "move_state", "speed_state"}) {
            info.addProperty(key, page.get(key).getAsInt());
        }
        JsonObject item = new JsonObject();
        item.addProperty("img", origin + "/res/float_red.png");
        item.addProperty("coin", dailyCoin(user, page, "float_red"));
        item.addProperty("is_get", user.floatRedGot.contains(position) ? 1 : 0);
        item.addProperty("video_state", 1);
        JsonArray list = new JsonArray();
        list.add(item);
        JsonObject o = new JsonObject();
        o.add("info", info);
        o.add("list", list);
        return o;
    }

    /**
     * Collects red packet "position" (its index in the list, always 0) of page "position2": adds
     * its coin to the balance, once a day per page.
     */
    private synchronized JsonElement addFloatRedCoin(User user, Map<String, String> params) {
        int index = intParam(params, "position", null);
        int position = intParam(params, "position2", null);
        JsonObject page = floatRedPage(position);
        if (index != 0) throw new Fail(200, 400, "没有这个红包");
        taskDay(user);
        if (user.floatRedGot.contains(position)) throw new Fail(200, 1, "今天已经领过这个红包了");
        int coin = dailyCoin(user, page, "float_red");
        user.floatRedGot.add(position);
        user.coins += coin;
        JsonObject o = new JsonObject();
        o.addProperty("coin", coin);
        return o;
    }

    /** PanelRedPackageList: the weather tab's panel red packet of today (is_get 1 once got). */
    private synchronized JsonElement panelRedPackage(User user, String origin) {
        taskDay(user);
        JsonObject item = new JsonObject();
        item.addProperty("img", origin + "/res/float_red.png");
        item.addProperty("coin", dailyCoin(user, data.getAsJsonObject("panel_red_package"), "panel"));
        item.addProperty("is_get", user.panelGot ? 1 : 0);
        JsonArray list = new JsonArray();
        list.add(item);
        JsonObject o = new JsonObject();
        o.addProperty("status", 1);
        o.add("list", list);
        return o;
    }

    /** Pays the panel red packet (position 0, its index in the list), once a day. */
    private synchronized JsonElement addPanelCoin(User user, int position) {
        if (position != 0) throw new Fail(200, 400, "没有这个红包");
        taskDay(user);
        if (user.panelGot) throw new Fail(200, 1, "今天已经领过这个红包了");
        int coin = dailyCoin(user, data.getAsJsonObject("panel_red_package"), "panel");
        user.panelGot = true;
        user.coins += coin;
        JsonObject o = new JsonObject();
        o.addProperty("coin", coin);
        return o;
    }

    /** The life advice video's coins (the app draws 1 to 200 of them), once a day. */
    private synchronized JsonElement addLifeCoin(User user, int coin) {
        if (coin < 1 || coin > 200) throw new Fail(200, 400, "金币数不对");
        taskDay(user);
        if (user.lifeCoinGot) throw new Fail(200, 1, "今天已经领过了");
        user.lifeCoinGot = true;
        user.coins += coin;
        JsonObject o = new JsonObject();
        o.addProperty("coin", coin);
        return o;
    }

    /** Finishes a daily task of data.json "tasks" and adds its coin, once a day. */
    private synchronized JsonElement finishTask(User user, int id) {
        JsonObject task = null;
        for (JsonElement t : data.getAsJsonArray("tasks")) {
            if (t.getAsJsonObject().get("id").getAsInt() == id) task = t.getAsJsonObject();
        }
        if (task == null) throw new Fail(200, 404, "没有这个任务");
        taskDay(user);
        if (!user.tasksDone.add(id)) throw new Fail(200, 1, "今天已经完成过这个任务了");
        user.coins += task.get("coin").getAsInt();
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", task.get("name").getAsString());
        o.addProperty("coin", task.get("coin").getAsInt());
        return o;
    }

    /** The tasks of data.json "tasks" not finished today, in their order (the newcomer task first). */
    private synchronized JsonElement tasks(User user) {
        taskDay(user);
        JsonArray list = new JsonArray();
        for (JsonElement t : data.getAsJsonArray("tasks")) {
            if (!user.tasksDone.contains(t.getAsJsonObject().get("id").getAsInt())) list.add(t.deepCopy());
        }
        return list;
    }

    /** GoldenEggEntity: data.json "golden_eggs" with today's coins and which are open; times = eggs opened today. */
    private synchronized JsonElement goldenEggs(User user) {
        taskDay(user);
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("golden_eggs")) {
            JsonObject egg = e.getAsJsonObject();
            int position = egg.get("position").getAsInt();
            JsonObject o = new JsonObject();
            o.addProperty("position", position);
            o.addProperty("title", egg.get("title").getAsString());
            o.addProperty("blessing", egg.get("blessing").getAsString());
            o.addProperty("type", egg.get("type").getAsInt());
            o.addProperty("coin", dailyCoin(user, egg, "egg"));
            o.addProperty("is_get", user.eggsOpened.contains(position) ? 1 : 0);
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("list", list);
        o.addProperty("times", user.eggsOpened.size());
        o.addProperty("type", 0);
        return o;
    }

    /** Opens golden egg "position" once a day, adds its coin and answers the eggs as they are now. */
    private synchronized JsonElement openGoldenEgg(User user, int position) {
        taskDay(user);
        JsonObject egg = null;
        for (JsonElement e : data.getAsJsonArray("golden_eggs")) {
            if (e.getAsJsonObject().get("position").getAsInt() == position) egg = e.getAsJsonObject();
        }
        if (egg == null) throw new Fail(200, 404, "没有这个金蛋");
        if (!user.eggsOpened.add(position)) throw new Fail(200, 1, "这个金蛋今天已经打开了");
        user.coins += dailyCoin(user, egg, "egg");
        return goldenEggs(user);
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

    /** An integer parameter; fallback when absent (null: required). */
    private static int intParam(Map<String, String> params, String name, Integer fallback) {
        String value = params.get(name);
        if (value == null || value.isEmpty()) {
            if (fallback == null) throw new Fail(200, 400, "缺少参数 " + name);
            return fallback;
        }
        double number;
        try {
            number = Double.parseDouble(value); // a JSON body may carry 1 as 1.0
        } catch (NumberFormatException e) {
            number = Double.NaN;
        }
        if (number != Math.rint(number) || Math.abs(number) > Integer.MAX_VALUE) {
            throw new Fail(200, 400, "参数有误 " + name);
        }
        return (int) number;
    }

    /** A required date parameter, "yyyy-MM-dd". */
    private static LocalDate dateParam(Map<String, String> params, String name) {
        try {
            return LocalDate.parse(require(name, params.get(name)));
        } catch (java.time.format.DateTimeParseException e) {
            throw new Fail(200, 400, "参数有误 " + name);
        }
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

    // ---- operation popup --------------------------------------------------------------------

    /** The operation popup of data.json, its picture linked on this server. */
    private JsonElement operatePopup(String origin) {
        JsonObject o = data.getAsJsonObject("operate_popup").deepCopy();
        o.addProperty("pic", origin + "/res/" + o.get("pic").getAsString());
        return o;
    }

    // ---- the user's account (mine tab) -----------------------------------------------------
    // A phone number (with a code this server sent it) or a WeChat open id names a signed-in
    // account; a deleted account stays known and answers deleted = 1.

    private final Map<String, String> sentCodes = new HashMap<String, String>();
    private final Map<String, User> accountsByPhone = new HashMap<String, User>();
    private final Map<String, User> accountsByOpenId = new HashMap<String, User>();
    private final Set<User> deletedAccounts = new HashSet<User>();
    private final Set<User> invited = new HashSet<User>();

    /** The last code sent to this phone number by text message, or null. */
    public synchronized String sentCode(String phone) {
        return sentCodes.get(phone);
    }

    private synchronized JsonElement sendCode(String phone) {
        if (!phone.matches("1\\d{10}")) throw new Fail(200, 1, "手机号格式不正确");
        sentCodes.put(phone, String.format("%06d", RANDOM.nextInt(1000000)));
        JsonObject o = new JsonObject();
        o.addProperty("phone", phone);
        return o;
    }

    /** Uses up the code sent to phone; a code it was not sent is refused. */
    private void checkCode(String phone, String code) {
        if (code == null || !code.equals(sentCodes.get(phone))) throw new Fail(200, 1, "验证码错误");
        sentCodes.remove(phone);
    }

    /** The account signs in: a new token; a deleted account gets none. */
    private JsonElement signIn(User account) {
        if (!deletedAccounts.contains(account)) {
            usersByToken.remove(account.token);
            account.token = newToken();
            usersByToken.put(account.token, account);
        }
        return userJson(account);
    }

    private synchronized JsonElement phoneLogin(String udi, String phone, String code) {
        checkCode(phone, code);
        User account = accountsByPhone.get(phone);
        if (account == null) {
            User tourist = usersByUdi.get(udi);
            List<String> cities = new ArrayList<String>();
            if (tourist != null) cities.addAll(tourist.cityIds);
            else for (JsonElement id : data.getAsJsonArray("default_city_ids")) cities.add(id.getAsString());
            account = new User(nextUserId++, udi, cities);
            accountsByPhone.put(phone, account);
        }
        return signIn(account);
    }

    private synchronized JsonElement wxLogin(String openId) {
        User account = accountsByOpenId.get(openId);
        if (account == null) throw new Fail(200, 1000, "请先绑定手机号");
        return signIn(account);
    }

    private synchronized JsonElement bindPhone(User user, String phone, String code) {
        checkCode(phone, code);
        User owner = accountsByPhone.get(phone);
        if (owner != null && owner != user && !deletedAccounts.contains(owner)) throw new Fail(200, 1, "该手机号已绑定其他账号");
        accountsByPhone.put(phone, user);
        return userJson(user);
    }

    private synchronized JsonElement bindWx(User user, String openId) {
        User owner = accountsByOpenId.get(openId);
        if (owner != null && owner != user && !deletedAccounts.contains(owner)) throw new Fail(200, 1, "该微信已绑定其他账号");
        accountsByOpenId.put(openId, user);
        return userJson(user);
    }

    /** The account is deleted; the device goes on as its tourist. */
    private synchronized JsonElement deleteAccount(User user, String udi) {
        if (!accountsByPhone.containsValue(user) && !accountsByOpenId.containsValue(user)) {
            throw new Fail(200, 1, "游客账号无需注销");
        }
        deletedAccounts.add(user);
        usersByToken.remove(user.token);
        return loginTemp(udi);
    }

    /** The invitation code is the inviter's user id; a user accepts one invitation, once. */
    private synchronized JsonElement acceptInvitation(User user, String code) {
        boolean known = false;
        for (User u : usersByToken.values()) known |= String.valueOf(u.id).equals(code) && u != user;
        if (!known) throw new Fail(200, 1, "邀请码无效");
        if (!invited.add(user)) throw new Fail(200, 1, "已填写过邀请码");
        int coin = data.get("invitation_coin").getAsInt();
        user.coins += coin;
        JsonObject o = new JsonObject();
        o.addProperty("coin", coin);
        return o;
    }

    /** The app's static pages (data.json "pages"): the agreement, the privacy policy, the filing record. */
    private void servePage(HttpExchange ex, String name) throws IOException {
        synchronized (this) {
            recorded.add(new Recorded(ex.getRequestURI().getPath(), new LinkedHashMap<String, String>(), null, null));
        }
        JsonElement page = data.getAsJsonObject("pages").get(name);
        byte[] out = (page == null ? "no page " + name : page.getAsString()).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", (page == null ? "text/plain" : "text/html") + "; charset=utf-8");
        ex.sendResponseHeaders(page == null ? 404 : 200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    // ---- task and activity pages ------------------------------------------------------------

    /**
     * The task module's H5 pages (task, active, almanac, fortune, a news article) and their bridge
     * script from this server's res/ folder; the almanac, the fortune and the article are filled
     * in here, so a page shows them before any script runs.
     */
    private void serveH5Page(HttpExchange ex, String name) throws IOException {
        Map<String, String> params = new LinkedHashMap<String, String>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        synchronized (this) {
            recorded.add(new Recorded(ex.getRequestURI().getPath(), params, null, null));
        }
        boolean script = name.equals("bridge.js");
        String page;
        try {
            page = script ? resource(name) : h5Page(name, params);
        } catch (Fail f) {
            page = null;
            name = name + ": " + f.getMessage();
        }
        byte[] out = (page == null ? "no page " + name : page).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", (page == null ? "text/plain" : script ? "application/javascript" : "text/html") + "; charset=utf-8");
        ex.sendResponseHeaders(page == null ? 404 : 200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** The city nearest to "longitude,latitude". */
    private Climate nearest(String location) {
        String[] at = location.split(",");
        Climate best = null;
        try {
            double lon = Double.parseDouble(at[0]);
            double lat = Double.parseDouble(at[at.length - 1]);
            for (Climate c : climates.values()) {
                if (best == null || Math.hypot(c.longitude - lon, c.latitude - lat) < Math.hypot(best.longitude - lon, best.latitude - lat)) best = c;
            }
        } catch (NumberFormatException e) {
            throw new Fail(200, 400, "参数有误 location");
        }
        return best;
    }

    /** A file of res/ as text, or null. */
    private static String resource(String name) throws IOException {
        InputStream in = StandInServer.class.getResourceAsStream("/server/res/" + name);
        return in == null ? null : new String(readAll(in), StandardCharsets.UTF_8);
    }

    /**
     * The page "news/<id>" (the article of data.json "news"), or res/<name>.html: the rain of the
     * next hours at the city nearest to "location", the almanac of today, the fortune of the sign asked for (the default one when none) with the twelve to choose from.
     */
    private String h5Page(String name, Map<String, String> params) throws IOException {
        LocalDate today = now().toLocalDate();
        if (name.startsWith("news/")) {
            for (JsonElement n : data.getAsJsonArray("news")) {
                JsonObject o = n.getAsJsonObject();
                if (!name.equals("news/" + o.get("id").getAsString())) continue;
                return resource("news_page.html").replace("{title}", o.get("title").getAsString())
                        .replace("{source}", o.get("source").getAsString())
                        .replace("{date}", today.minusDays(o.get("days_ago").getAsInt()).toString())
                        .replace("{text}", o.get("content_info").getAsString());
            }
            return null;
        }
        String page = name.matches("[a-z]+") ? resource(name + ".html") : null;
        if (page != null && name.equals("rain")) {
            Climate c = nearest(require("location", params.get("location")));
            page = page.replace("{city}", cityNames.get(c.cityId)).replace("{msg}", rainInfo(c, now()).get("msg").getAsString());
        } else if (page != null && name.equals("almanac")) {
            JsonObject a = almanac(today).getAsJsonObject();
            page = page.replace("{date}", today.toString()).replace("{yi}", a.get("yi").getAsString()).replace("{ji}", a.get("ji").getAsString());
        } else if (page != null && name.equals("fortune")) {
            JsonObject f = fortune(today, params.get("constellation")).getAsJsonObject();
            StringBuilder signs = new StringBuilder();
            for (JsonElement c : data.getAsJsonArray("constellations")) {
                signs.append("<button onclick=\"choose(this.textContent)\">").append(c.getAsString()).append("</button> ");
            }
            page = page.replace("{date}", today.toString()).replace("{constellation}", f.get("constellation").getAsString())
                    .replace("{color}", f.getAsJsonObject("today").get("lucky_color").getAsString())
                    .replace("{number}", f.getAsJsonObject("today").get("lucky_number").getAsString())
                    .replace("{signs}", signs);
        }
        return page;
    }

    // ---- push, notifications and the widget's almanac -----------------------------------------

    // The notices (by notifyId) each user (by id) has read; guarded by "this".
    private final Map<Integer, Set<Integer>> noticesRead = new HashMap<Integer, Set<Integer>>();

    /** The hourly weather notification: the city's weather this hour and today's range. */
    private JsonElement weatherNotice(Climate c) {
        LocalDateTime now = now();
        Day today = new Day(c, now.toLocalDate());
        String weather = hourWeather(today, now.getHour());
        JsonObject o = new JsonObject();
        o.addProperty("times", String.valueOf(now.getHour()));
        o.addProperty("temperature", String.valueOf(hourTemperature(today, now.getHour())));
        o.addProperty("weather", weather);
        o.addProperty("min_temperature", String.valueOf(today.min));
        o.addProperty("max_temperature", String.valueOf(today.max));
        o.addProperty("air_quality", String.valueOf(today.aqi));
        o.addProperty("air_level", airLevel(today.aqi));
        o.addProperty("message", cityNames.get(c.cityId) + "今天" + today.dayWeather + "，"
                + (isWet(today.dayWeather) ? "出门记得带伞" : "空气" + airLevel(today.aqi)));
        return o;
    }

    /** The red-packet notices (data.json "sys_notices") the user has not read yet. */
    private synchronized JsonElement sysNotices(User user, String origin) {
        Set<Integer> read = noticesRead.get(user.id);
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("sys_notices")) {
            JsonObject n = e.getAsJsonObject();
            if (read != null && read.contains(n.get("notifyId").getAsInt())) continue;
            JsonObject o = new JsonObject();
            o.add("notifyId", n.get("notifyId"));
            o.add("showId", n.get("showId"));
            o.add("path", n.get("path"));
            o.addProperty("imageUrl", origin + "/res/" + n.get("image").getAsString());
            list.add(o);
        }
        return list;
    }

    private synchronized JsonElement readSysNotice(User user, int notifyId) {
        boolean known = false;
        for (JsonElement e : data.getAsJsonArray("sys_notices")) {
            known |= e.getAsJsonObject().get("notifyId").getAsInt() == notifyId;
        }
        if (!known) throw new Fail(200, 404, "未知通知");
        Set<Integer> read = noticesRead.get(user.id);
        if (read == null) noticesRead.put(user.id, read = new HashSet<Integer>());
        read.add(notifyId);
        return null;
    }

    /** The almanac of the week (Monday to Sunday) holding the date: what each day suits and avoids. */
    private JsonElement weekAlmanac(String date) {
        LocalDate day;
        try {
            day = LocalDate.parse(date);
        } catch (java.time.format.DateTimeParseException e) {
            throw new Fail(200, 400, "参数有误 date");
        }
        JsonArray list = new JsonArray();
        for (LocalDate d = day.minusDays(day.getDayOfWeek().getValue() - 1), end = d.plusDays(7); d.isBefore(end); d = d.plusDays(1)) {
            JsonObject o = almanac(d).getAsJsonObject(); // the calendar tab's almanac of the day
            o.addProperty("date", d.toString());
            list.add(o);
        }
        return list;
    }

    // ---- calendar tab -----------------------------------------------------------------------

    /** A user's lucky slots of one day: the locations got, and those whose extra coins were got. */
    private static final class LuckDay {
        final String day;
        final Set<Integer> got = new HashSet<Integer>();
        final Set<Integer> rewarded = new HashSet<Integer>();

        LuckDay(String day) {
            this.day = day;
        }
    }

    // Guarded by "this", by user id.
    private final Map<Integer, LuckDay> luckDays = new HashMap<Integer, LuckDay>();

    /** The lucky hours follow the clock and zone of the machine the server runs on. */
    private static LocalDateTime luckNow() {
        return LocalDateTime.now();
    }

    /** The date that ends the path, "yyyy-MM-dd". */
    private static LocalDate pathDate(String path) {
        try {
            return LocalDate.parse(path.substring(path.lastIndexOf('/') + 1));
        } catch (java.time.format.DateTimeParseException e) {
            throw new Fail(200, 400, "参数有误 date");
        }
    }

    /** AlmanacEntity: four 宜 and three 忌 of the data's lists, picked by the date. */
    private JsonElement almanac(LocalDate date) {
        JsonObject lists = data.getAsJsonObject("almanac");
        JsonObject o = new JsonObject();
        o.addProperty("yi", picks(lists.getAsJsonArray("yi"), 4, date.toString()));
        o.addProperty("ji", picks(lists.getAsJsonArray("ji"), 3, date.toString()));
        return o;
    }

    /** count different entries of list chosen by key, space-separated. */
    private static String picks(JsonArray list, int count, String key) {
        List<String> left = new ArrayList<String>();
        for (JsonElement e : list) left.add(e.getAsString());
        List<String> chosen = new ArrayList<String>();
        for (int i = 0; i < count; i++) chosen.add(left.remove(pick(left.size(), key, String.valueOf(i))));
        return String.join(" ", chosen);
    }

    /** FortunesBean: the constellation's (an empty one: the default's) lucky colour and number of the date. */
    private JsonElement fortune(LocalDate date, String constellation) {
        String name = constellation == null || constellation.isEmpty() ? data.get("default_constellation").getAsString() : constellation;
        boolean known = false;
        for (JsonElement c : data.getAsJsonArray("constellations")) known |= c.getAsString().equals(name);
        if (!known) throw new Fail(200, 400, "未知星座 " + name);
        JsonArray colors = data.getAsJsonArray("lucky_colors");
        JsonObject today = new JsonObject();
        today.addProperty("lucky_color", colors.get(pick(colors.size(), date.toString(), name, "color")).getAsString());
        today.addProperty("lucky_number", String.valueOf(1 + pick(9, date.toString(), name, "number")));
        JsonObject o = new JsonObject();
        o.addProperty("constellation", name);
        o.add("today", today);
        return o;
    }

    /** HolidayEntity list of the year: each holiday's days off and make-up work days. */
    private JsonElement holidays(int year) {
        JsonArray list = new JsonArray();
        for (JsonElement h : data.getAsJsonArray("holidays")) {
            JsonObject rule = h.getAsJsonObject();
            LocalDate first = LocalDate.of(year, rule.get("month").getAsInt(), rule.get("day").getAsInt());
            JsonArray rest = new JsonArray();
            for (int i = 0; i < rule.get("days").getAsInt(); i++) rest.add(first.plusDays(i).toString());
            JsonArray work = new JsonArray();
            for (JsonElement w : rule.getAsJsonArray("work")) work.add(year + "-" + w.getAsString());
            JsonObject o = new JsonObject();
            o.addProperty("name", rule.get("name").getAsString());
            o.add("rest_day", rest);
            o.add("work_day", work);
            list.add(o);
        }
        return list;
    }

    /** Three different words of the list, space-separated, fixed for the date. */
    private static String almanacWords(JsonArray all, LocalDate date, String kind) {
        List<String> left = new ArrayList<String>();
        for (JsonElement w : all) left.add(w.getAsString());
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            if (i > 0) sb.append(' ');
            sb.append(left.remove(pick(left.size(), date.toString(), kind, String.valueOf(i))));
        }
        return sb.toString();
    }

    /** Coins a task page awards (1 to 1000 at a time): the user's new balance. */
    private synchronized JsonElement taskAddCoin(User user, int coin) {
        if (coin < 1 || coin > 1000) throw new Fail(200, 400, "金币数不对");
        user.coins += coin;
        JsonObject o = new JsonObject();
        o.addProperty("coin", coin);
        o.addProperty("total", user.coins);
        return o;
    }

    private synchronized LuckDay luckDay(User user) {
        String today = luckNow().toLocalDate().toString();
        LuckDay day = luckDays.get(user.id);
        if (day == null || !day.day.equals(today)) {
            day = new LuckDay(today);
            luckDays.put(user.id, day);
        }
        return day;
    }

    private int luckCoins(String kind, int location) {
        if (location < 1 || location > 12) throw new Fail(200, 400, "参数有误 location");
        return data.getAsJsonObject("luck_hours").getAsJsonArray(kind).get(location - 1).getAsInt();
    }

    /** LuckCoinBean list: the twelve slots in order, status 0 once got today, else 1. */
    private synchronized JsonElement luckHours(User user) {
        LuckDay day = luckDay(user);
        JsonArray list = new JsonArray();
        for (int location = 1; location <= 12; location++) {
            JsonObject o = new JsonObject();
            o.addProperty("coin", luckCoins("coins", location));
            o.addProperty("location", location);
            o.addProperty("status", day.got.contains(location) ? 0 : 1);
            o.addProperty("reward_coin", luckCoins("reward_coins", location));
            list.add(o);
        }
        return list;
    }

    /** Pays a slot's coins once a day, from the hour it starts (slot n at 2(n-1) o'clock). */
    private synchronized JsonElement addLuckCoin(User user, int location) {
        int coin = luckCoins("coins", location);
        if (luckNow().getHour() < (location - 1) * 2) throw new Fail(200, 1, "吉时未到");
        if (!luckDay(user).got.add(location)) throw new Fail(200, 2, "已领取");
        user.coins += coin;
        JsonObject o = new JsonObject();
        o.addProperty("coin", coin);
        return o;
    }

    /** The extra coins ({"coin": n}) a slot got today still offers. */
    private synchronized JsonElement luckRewardCoin(User user, int location) {
        int extra = luckCoins("reward_coins", location);
        LuckDay day = luckDay(user);
        if (!day.got.contains(location)) throw new Fail(200, 1, "吉时金币还未领取");
        if (extra == 0 || day.rewarded.contains(location)) throw new Fail(200, 2, "没有额外金币");
        JsonObject o = new JsonObject();
        o.addProperty("coin", extra);
        return o;
    }

    private synchronized JsonElement addLuckRewardCoin(User user, int location) {
        JsonElement offer = luckRewardCoin(user, location);
        luckDay(user).rewarded.add(location);
        user.coins += offer.getAsJsonObject().get("coin").getAsInt();
        return offer;
    }

    // ---- GDT and Kuaishou ads: the ad configs of device groups ----

    /**
     * The ad configs a device is served: the app's, each replaced by the config of the same name
     * that the device's group (ad_config_groups, by udi prefix) has.
     */
    private JsonArray adConfigs(String udi) {
        JsonArray configs = data.getAsJsonArray("ad_configs").deepCopy();
        for (JsonElement g : data.getAsJsonArray("ad_config_groups")) {
            JsonObject group = g.getAsJsonObject();
            if (udi == null || !udi.startsWith(group.get("udi_prefix").getAsString())) continue;
            for (JsonElement c : group.getAsJsonArray("ad_configs")) {
                String name = c.getAsJsonObject().get("name").getAsString();
                for (int i = 0; i < configs.size(); i++) {
                    if (name.equals(configs.get(i).getAsJsonObject().get("name").getAsString())) configs.set(i, c.deepCopy());
                }
            }
        }
        return configs;
    }

    // ---- iFlytek and self-run ads ----

    /** The ad configs with "{origin}" in their self-run ads' assets and links made this server's address. */
    private static JsonElement withOrigin(JsonElement configs, String origin) {
        return JsonParser.parseString(GSON.toJson(configs).replace("{origin}", origin));
    }

    // ---- task page's game: the levels each user joined and won ----

    /** Per user id: the level last joined, and the levels won (each pays its coins once). */
    private final Map<Integer, Integer> gameJoined = new HashMap<Integer, Integer>();
    private final Map<Integer, Set<Integer>> gameWon = new HashMap<Integer, Set<Integer>>();
    private final Map<Integer, Set<Integer>> gameDoubled = new HashMap<Integer, Set<Integer>>();

    private synchronized JsonElement joinGame(User user, int level) {
        if (level < 1) throw new Fail(200, 400, "关卡不对");
        gameJoined.put(user.id, level);
        return gameCoin(user, 0, level);
    }

    /** A won level pays game_level_coin per level number, once, if the user joined it. */
    private synchronized JsonElement gameSuccess(User user, int level) {
        Integer joined = gameJoined.get(user.id);
        if (joined == null || joined != level) throw new Fail(200, 1, "未进入该关卡");
        Set<Integer> won = gameWon.computeIfAbsent(user.id, k -> new HashSet<Integer>());
        int coin = won.add(level) ? data.get("game_level_coin").getAsInt() * level : 0;
        user.coins += coin;
        return gameCoin(user, coin, level);
    }

    /** A won level's coins are paid again once (after the reward video). */
    private synchronized JsonElement gameDouble(User user, int level) {
        if (!gameWon.getOrDefault(user.id, new HashSet<Integer>()).contains(level)) throw new Fail(200, 1, "未通过该关卡");
        if (!gameDoubled.computeIfAbsent(user.id, k -> new HashSet<Integer>()).add(level)) throw new Fail(200, 1, "已翻倍");
        int coin = data.get("game_level_coin").getAsInt() * level;
        user.coins += coin;
        return gameCoin(user, coin, level);
    }

    /** The user's coins and the highest level won. */
    private synchronized JsonElement gameCoinInfo(User user) {
        int best = 0;
        for (int level : gameWon.getOrDefault(user.id, new HashSet<Integer>())) best = Math.max(best, level);
        return gameCoin(user, 0, best);
    }

    private static JsonObject gameCoin(User user, int coin, int level) {
        JsonObject o = new JsonObject();
        o.addProperty("coin", coin);
        o.addProperty("total", user.coins);
        o.addProperty("level", level);
        return o;
    }
}
