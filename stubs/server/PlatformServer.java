/*
 * Stand-in for the platform's user, pay, version and pingback servers: a small in-memory HTTP
 * server on localhost that answers the SDK's requests ({"ret": code, "data": {...}}) for guest,
 * password, token and third-party logins, registration, email binding, guest upgrade, unbinding,
 * orders, version checks, APK downloads and pingbacks. Billing answers unpaid unless a test calls
 * completePurchase.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlatformServer {

    private static final String DIGITS = "0123456789";
    private static final String ALNUM = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    private static class Binding {
        final String tpName;
        final String tpUid;
        final String bindingId;

        Binding(String tpName, String tpUid, String bindingId) {
            this.tpName = tpName;
            this.tpUid = tpUid;
            this.bindingId = bindingId;
        }
    }

    private static class User {
        String userId;
        String username;
        String password;
        String email;
        String displayName;
        String userType;
        String loginToken;
        int nextBindingId = 1;
        final List<Binding> bindings = new ArrayList<>();
    }

    private final int port;
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private ExecutorService executor;
    private int boundPort;

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> orders = new HashMap<>();
    private final Set<String> paidOrders = new HashSet<>();
    private final Map<String, List<Map<String, String>>> records = new HashMap<>();
    private final Set<String> refusedTokens = new HashSet<>();
    private final Set<String> refusedOnce = new HashSet<>();
    private final Set<String> abnormalNames = new HashSet<>();
    private final List<String> pendingPurchases = new ArrayList<>();
    private long nextUserId = 100001;
    private long nextOrderId = 1;
    private int latestVersionCode;
    private String latestVersionName;
    private String latestDescription;
    private byte[] latestApk;

    public PlatformServer(int port) {
        this.port = port;
    }

    public synchronized PlatformServer start() {
        if (server != null) {
            return this;
        }
        try {
            server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot listen on port " + port, e);
        }
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::serve);
        boundPort = server.getAddress().getPort();
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            executor = null;
        }
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18090;
        new PlatformServer(port).start();
        System.out.println("PlatformServer listening on localhost:" + port);
        Thread.currentThread().join();
    }

    // ---- hooks for tests and the example host ----

    public synchronized void setLatestVersion(int versionCode, String versionName, String description, byte[] apk) {
        latestVersionCode = versionCode;
        latestVersionName = versionName;
        latestDescription = description;
        latestApk = apk == null ? new byte[0] : apk.clone();
    }

    public synchronized void refuseToken(String accessToken) {
        refusedTokens.add(accessToken);
    }

    /** Refuses the next login with that platform token only. */
    public synchronized void refuseTokenOnce(String accessToken) {
        refusedOnce.add(accessToken);
    }

    public synchronized void revokeLogin(String userId) {
        User user = users.get(userId);
        if (user != null) {
            user.loginToken = null;
        }
    }

    public synchronized void markAbnormal(String username) {
        abnormalNames.add(username);
    }

    public synchronized void completePurchase(String productId) {
        pendingPurchases.add(productId);
    }

    public synchronized String registerAccount(String username, String password, String email) {
        if (findByUsername(username) != null || (!isEmpty(email) && findByEmail(email) != null)) {
            return null;
        }
        User user = newUser("syvimex", username, password, username);
        user.email = isEmpty(email) ? null : email;
        addBinding(user, "syvimex", user.userId);
        return user.userId;
    }

    public synchronized List<Map<String, String>> received(String path) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> params : records.getOrDefault(path, new ArrayList<>())) {
            list.add(new LinkedHashMap<>(params));
        }
        return list;
    }

    public synchronized void clear() {
        users.clear();
        orders.clear();
        paidOrders.clear();
        records.clear();
        refusedTokens.clear();
        refusedOnce.clear();
        abnormalNames.clear();
        pendingPurchases.clear();
        latestVersionCode = 0;
        latestVersionName = null;
        latestDescription = null;
        latestApk = null;
    }

    // ---- HTTP plumbing ----

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/download/")) {
                byte[] apk = download(path.substring("/download/".length()));
                if (apk == null) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
                    send(exchange, apk);
                }
                return;
            }
            Map<String, String> form = parseForm(exchange.getRequestURI().getRawQuery());
            form.putAll(parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            Map<String, String> params = path.startsWith("/api/pingback/") ? form : decodeA(form.get("a"));
            JSONObject answer = dispatch(path, params);
            if (answer == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                send(exchange, answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parseForm(String text) throws UnsupportedEncodingException {
        Map<String, String> form = new LinkedHashMap<>();
        if (isEmpty(text)) {
            return form;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return form;
    }

    /** Decodes the single field "a": Base64 of a JSON object of string params. */
    private static Map<String, String> decodeA(String a) {
        Map<String, String> params = new LinkedHashMap<>();
        if (isEmpty(a)) {
            return params;
        }
        try {
            String json = new String(Base64.getMimeDecoder().decode(a), StandardCharsets.UTF_8);
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (!object.isNull(key)) {
                    params.put(key, String.valueOf(object.get(key)));
                }
            }
        } catch (IllegalArgumentException | JSONException e) {
            params.clear();
        }
        return params;
    }

    private synchronized byte[] download(String name) {
        if (latestApk == null || !name.equals(latestVersionName + ".apk")) {
            return null;
        }
        return latestApk;
    }

    private synchronized JSONObject dispatch(String path, Map<String, String> params) {
        JSONObject answer;
        try {
            answer = route(path, params);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        if (answer != null) {
            records.computeIfAbsent(path, k -> new ArrayList<>()).add(new LinkedHashMap<>(params));
        }
        return answer;
    }

    private JSONObject route(String path, Map<String, String> params) throws JSONException {
        if (path.startsWith("/api/pingback/") && path.length() > "/api/pingback/".length()) {
            return answer(0, null);
        }
        switch (path) {
            case "/api/usercenter/guest_login": return guestLogin();
            case "/api/usercenter/login": return login(params);
            case "/api/usercenter/login_with_token": return loginWithToken(params);
            case "/api/usercenter/logintp": return loginThirdParty(params);
            case "/api/usercenter/register": return register(params);
            case "/api/usercenter/password_reset": return passwordReset(params);
            case "/api/usercenter/bind_email": return bindEmail(params);
            case "/api/usercenter/guest_upgrade": return guestUpgrade(params);
            case "/api/usercenter/delete_user": return deleteUser(params);
            case "/api/pay/create_order": return createOrder(params);
            case "/api/pay/update_order": return updateOrder(params);
            case "/api/server/check_update": return checkUpdate(params);
            default: return null;
        }
    }

    // ---- endpoints ----

    private JSONObject guestLogin() throws JSONException {
        String digits;
        do {
            digits = randomString(DIGITS, 6);
        } while (findByUsername("guest" + digits) != null);
        User user = newUser("syvimex_guest", "guest" + digits, randomString(ALNUM, 8), "Guest" + digits);
        user.loginToken = newToken();
        return answer(0, new JSONObject().put("user_id", user.userId).put("display_name", user.displayName)
                .put("login_token", user.loginToken).put("username", user.username).put("password", user.password));
    }

    private JSONObject login(Map<String, String> p) throws JSONException {
        User user = byPasswordMd5(p);
        if (user == null) {
            return answer(-104, null);
        }
        if (abnormalNames.contains(user.username)) {
            return answer(-103, null);
        }
        user.loginToken = newToken();
        JSONObject data = userData(user);
        data.put("user_type", user.userType);
        return answer(0, data);
    }

    private JSONObject loginWithToken(Map<String, String> p) throws JSONException {
        User user = userByToken(p);
        if (user == null) {
            return answer(-104, null);
        }
        if (user.username != null && abnormalNames.contains(user.username)) {
            return answer(-103, null);
        }
        JSONObject data = userData(user);
        data.put("user_type", user.userType);
        for (Binding b : user.bindings) {
            if ("0".equals(b.bindingId) && !"syvimex".equalsIgnoreCase(b.tpName)) {
                data.put("extra_data", tpData(b.tpName, b.tpUid));
            }
        }
        return answer(0, data);
    }

    private JSONObject loginThirdParty(Map<String, String> p) throws JSONException {
        String tpName = str(p.get("tp_name"));
        String tpUid = str(p.get("access_token"));
        if (tpName.isEmpty() || tpUid.isEmpty() || refusedTokens.contains(tpUid) || refusedOnce.remove(tpUid)) {
            return answer(-28001, null);
        }
        User owner = findByBinding(tpName, tpUid);
        User user;
        if (isEmpty(p.get("user_id")) && isEmpty(p.get("login_token"))) {
            user = owner;
            if (user == null) {
                user = newUser(tpName, null, null, tpName + "_" + tpUid);
                addBinding(user, tpName, tpUid);
            }
            user.loginToken = newToken();
        } else {
            user = userByToken(p);
            if (user == null) {
                return answer(-16, null);
            }
            if (owner != null && owner != user) {
                return answer(-28003, null);
            }
            if (owner == null) {
                addBinding(user, tpName, tpUid);
            }
        }
        JSONObject data = userData(user);
        data.put("extra_data", tpData(tpName, tpUid));
        return answer(0, data);
    }

    private JSONObject register(Map<String, String> p) throws JSONException {
        if (findByUsername(p.get("username")) != null) {
            return answer(-107, null);
        }
        if (!isEmpty(p.get("email")) && findByEmail(p.get("email")) != null) {
            return answer(-117, null);
        }
        String userId = registerAccount(p.get("username"), p.get("password"), p.get("email"));
        return answer(0, new JSONObject().put("user_id", userId));
    }

    private JSONObject passwordReset(Map<String, String> p) throws JSONException {
        String email = p.get("email");
        if (isEmpty(email) || findByEmail(email) == null) {
            return answer(-118, null);
        }
        return answer(0, null);
    }

    private JSONObject bindEmail(Map<String, String> p) throws JSONException {
        String email = str(p.get("email"));
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return answer(-116, null);
        }
        User user = byPasswordMd5(p);
        if (user == null) {
            return answer(-104, null);
        }
        User other = findByEmail(email);
        if (other != null && other != user) {
            return answer(-117, null);
        }
        if (!isEmpty(user.email)) {
            return answer(-120, null);
        }
        user.email = email;
        user.userType = "syvimex";
        if (findBinding(user, "syvimex") == null) {
            addBinding(user, "syvimex", user.userId);
        }
        return answer(0, null);
    }

    private JSONObject guestUpgrade(Map<String, String> p) throws JSONException {
        User user = userByToken(p);
        if (user == null) {
            return answer(-16, null);
        }
        if (!"syvimex_guest".equals(user.userType)) {
            return answer(-8001, null);
        }
        User named = findByUsername(p.get("username"));
        if (named != null && named != user) {
            return answer(-107, null);
        }
        String email = p.get("email");
        User mailed = isEmpty(email) ? null : findByEmail(email);
        if (mailed != null && mailed != user) {
            return answer(-117, null);
        }
        user.userType = "syvimex";
        user.username = p.get("username");
        user.password = p.get("password");
        user.email = isEmpty(email) ? null : email;
        user.displayName = user.username;
        if (findBinding(user, "syvimex") == null) {
            addBinding(user, "syvimex", user.userId);
        }
        return answer(0, userData(user));
    }

    private JSONObject deleteUser(Map<String, String> p) throws JSONException {
        User user = userByToken(p);
        if (user == null) {
            return answer(-16, null);
        }
        Binding binding = findBinding(user, str(p.get("tp_name")));
        if (binding == null) {
            return answer(-10, null);
        }
        if ("0".equals(binding.bindingId)) {
            return answer(-121, null);
        }
        user.bindings.remove(binding);
        return answer(0, new JSONObject().put("user_id", user.userId).put("binding_arr", bindingArray(user))
                .put("del_id", binding.tpUid));
    }

    private JSONObject createOrder(Map<String, String> p) throws JSONException {
        if (userByToken(p) == null) {
            return answer(-16, null);
        }
        String orderId = "SO" + (nextOrderId++);
        orders.put(orderId, new LinkedHashMap<>(p));
        if (pendingPurchases.remove(str(p.get("product_id")))) {
            paidOrders.add(orderId);
        }
        return answer(0, new JSONObject().put("syvimex_order_id", orderId));
    }

    private JSONObject updateOrder(Map<String, String> p) throws JSONException {
        String orderId = str(p.get("syvimex_order_id"));
        Map<String, String> order = orders.get(orderId);
        if (order == null) {
            return answer(-19032, null);
        }
        String status = str(p.get("status"));
        if ("3".equals(status) && !paidOrders.contains(orderId)) {
            return answer(-19033, null);
        }
        order.put("status", status);
        return answer(0, null);
    }

    private JSONObject checkUpdate(Map<String, String> p) throws JSONException {
        int versionCode;
        try {
            versionCode = Integer.parseInt(str(p.get("version_code")).trim());
        } catch (NumberFormatException e) {
            versionCode = 0;
        }
        if (latestVersionName == null || latestVersionCode <= versionCode) {
            return answer(0, null);
        }
        JSONObject data = new JSONObject();
        data.put("download_url", "http://localhost:" + boundPort
                + "/download/" + latestVersionName + ".apk");
        data.put("size", String.valueOf(latestApk.length));
        data.put("version_name", latestVersionName);
        data.put("version_code", String.valueOf(latestVersionCode));
        data.put("description", latestDescription == null ? "" : latestDescription);
        return answer(1, data);
    }

    // ---- helpers ----

    private User newUser(String userType, String username, String password, String displayName) {
        User user = new User();
        user.userId = String.valueOf(nextUserId++);
        user.userType = userType;
        user.username = username;
        user.password = password;
        user.displayName = displayName;
        users.put(user.userId, user);
        return user;
    }

    /** The binding of the user's own platform is the main one ("0"); the rest are numbered. */
    private static void addBinding(User user, String tpName, String tpUid) {
        boolean hasMain = false;
        for (Binding b : user.bindings) {
            hasMain |= "0".equals(b.bindingId);
        }
        String id = !hasMain && tpName.equalsIgnoreCase(user.userType)
                ? "0" : String.valueOf(user.nextBindingId++);
        user.bindings.add(new Binding(tpName, tpUid, id));
    }

    private static Binding findBinding(User user, String tpName) {
        for (Binding b : user.bindings) {
            if (b.tpName.equalsIgnoreCase(tpName)) {
                return b;
            }
        }
        return null;
    }

    private User findByBinding(String tpName, String tpUid) {
        for (User user : users.values()) {
            for (Binding b : user.bindings) {
                if (b.tpName.equalsIgnoreCase(tpName) && b.tpUid.equals(tpUid)) {
                    return user;
                }
            }
        }
        return null;
    }

    private User findByUsername(String username) {
        if (isEmpty(username)) {
            return null;
        }
        for (User user : users.values()) {
            if (username.equals(user.username)) {
                return user;
            }
        }
        return null;
    }

    /** The user named by username when password is the MD5 of that user's password, else null. */
    private User byPasswordMd5(Map<String, String> p) {
        User user = findByUsername(p.get("username"));
        if (user == null || user.password == null || !md5(user.password).equalsIgnoreCase(str(p.get("password")))) {
            return null;
        }
        return user;
    }

    private User findByEmail(String email) {
        for (User user : users.values()) {
            if (user.email != null && user.email.equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    /** The user named by user_id when login_token is that user's current token, else null. */
    private User userByToken(Map<String, String> p) {
        User user = users.get(str(p.get("user_id")));
        String token = p.get("login_token");
        if (user == null || isEmpty(token) || !token.equals(user.loginToken)) {
            return null;
        }
        return user;
    }

    private static JSONObject userData(User user) throws JSONException {
        return new JSONObject().put("user_id", user.userId).put("display_name", user.displayName)
                .put("login_token", user.loginToken).put("binding_arr", bindingArray(user));
    }

    private static JSONArray bindingArray(User user) throws JSONException {
        JSONArray array = new JSONArray();
        for (Binding b : user.bindings) {
            array.put(new JSONObject().put("tp_name", b.tpName).put("tp_uid", b.tpUid)
                    .put("binding_id", b.bindingId));
        }
        return array;
    }

    private static JSONObject tpData(String tpName, String tpUid) throws JSONException {
        return new JSONObject().put("tp_name", tpName).put("tp_uid", tpUid);
    }

    private static JSONObject answer(int ret, JSONObject data) throws JSONException {
        JSONObject answer = new JSONObject().put("ret", ret);
        if (data != null) {
            answer.put("data", data);
        }
        return answer;
    }

    private String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return hex(bytes);
    }

    private String randomString(String alphabet, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return sb.toString();
    }

    private static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return hex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static String str(String value) {
        return value == null ? "" : value;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
