// Stand-in for the login SDK's servers (login, config, device, order, feedback and role endpoints
// under /api/...). Answers from each request's content; binds to 127.0.0.1 only.
package com.netease.localserver;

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
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MpayServer {
    private final HttpServer server;
    private final Map<String, String> devices = new HashMap<>();   // device id -> uuid
    private final Map<String, String> sessions = new HashMap<>();  // uid -> session token
    private final Map<String, String> orders = new HashMap<>();    // order id -> goods name
    private final Map<String, Map<Integer, String>> bound = new HashMap<>(); // uid -> channel id -> account name
    private final Map<String, String> owners = new HashMap<>();    // channel/credential -> uid
    private final Map<String, String> migrateCodes = new HashMap<>(); // migrate code -> uid
    private int codesMade;
    /** What the server received, per path, for a caller to look at. */
    public final Map<String, Map<String, String>> lastRequest = new HashMap<>();
    /** Channel ids the game config enables. */
    private final int[] channels;

    public MpayServer(int... channels) throws IOException {
        this.channels = channels;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String host() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = "POST".equals(ex.getRequestMethod()) ? read(ex.getRequestBody()) : ex.getRequestURI().getRawQuery();
        Map<String, String> p = parse(query);
        synchronized (this) {
            lastRequest.put(path, p);
        }
        int status = 200;
        String body;
        try {
            synchronized (this) {
                body = answer(path, p).toString();
            }
        } catch (Refusal r) {
            status = r.status;
            body = "{\"code\":" + r.code + ",\"reason\":" + JSONObject.quote(r.getMessage()) + "}";
        } catch (JSONException e) {
            status = 500;
            body = "{\"code\":500,\"reason\":" + JSONObject.quote(e.toString()) + "}";
        }
        boolean html = path.startsWith("/pay/") || path.equals("/migrate_code") || path.equals("/web_login");
        byte[] out = body.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", html ? "text/html" : "application/json");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Object answer(String path, Map<String, String> p) throws JSONException, Refusal {
        if (path.startsWith("/pay/") && orders.containsKey(path.substring(5))) {
            return page("Pay " + orders.get(path.substring(5)), "");
        }
        switch (path) {
            case "/api/games/config": {
                JSONObject types = new JSONObject();
                for (int id : channels) {
                    types.put(channelKey(id), new JSONObject().put("enable", true).put("priority", id));
                }
                return new JSONObject().put("game_config", new JSONObject()
                        .put("account_type", types)
                        .put("text", new JSONObject().put("bind_user_description", "Bind your " + p.get("game_id") + " account"))
                        .put("jsbridge_whitelist", new JSONArray().put("127.0.0.1")));
            }
            case "/api/devices/init": {
                String id = "dev-" + digest(p.get("game_id") + "/" + p.get("uuid"));
                devices.put(id, p.get("uuid"));
                return new JSONObject().put("device", new JSONObject().put("id", id));
            }
            case "/api/users/login":
                return new JSONObject().put("user", login(p));
            case "/api/orders/universal/create": {
                checkSession(p);
                String order = "ord-" + digest(p.get("user_id") + "/" + p.get("game_order_id"));
                orders.put(order, p.get("goods_name"));
                return new JSONObject().put("redirect_url", host() + "/pay/" + order);
            }
            case "/api/feedback":
                checkSession(p);
                return new JSONObject().put("id", digest(p.get("user_id") + "/" + p.get("content")));
            case "/api/users/role": {
                checkSession(p);
                JSONObject role = new JSONObject(p.get("role_info"));
                return new JSONObject().put("role", role.put("role_id", p.get("role_id")).put("user_id", p.get("user_id")));
            }
            case "/api/games/user_center/tab_config": {
                checkDevice(p);
                JSONArray tabs = new JSONArray();
                if (p.containsKey("user_id")) {
                    checkSession(p);
                    tabs.put(new JSONObject().put("key", "home").put("text", "Home " + p.get("user_id")).put("entrance", new JSONArray()
                            .put(new JSONObject().put("key", "bind").put("text", "Bind"))
                            .put(new JSONObject().put("key", "logout").put("text", "Log out"))));
                    tabs.put(new JSONObject().put("key", "new_game").put("text", "New game"));
                }
                tabs.put(new JSONObject().put("key", "switch").put("text", "Switch account"));
                return new JSONObject().put("user_center", new JSONObject().put("tab", tabs));
            }
            case "/api/users/accounts": {
                checkSession(p);
                JSONArray accounts = new JSONArray();
                for (Map.Entry<Integer, String> e : bound.get(p.get("user_id")).entrySet()) {
                    accounts.put(new JSONObject().put("account_type", e.getKey()).put("nickname", e.getValue()));
                }
                return new JSONObject().put("accounts", accounts);
            }
            case "/api/users/unbind": {
                checkSession(p);
                // account_type is the channel's bit (1 << id)
                int channel = Integer.numberOfTrailingZeros(Integer.parseInt(p.get("account_type")));
                Map<Integer, String> accounts = bound.get(p.get("user_id"));
                if (accounts.size() < 2 || accounts.remove(channel) == null) {
                    throw new Refusal(400, 1305, "channel " + channel + " cannot be unbound");
                }
                owners.entrySet().removeIf(e -> e.getKey().startsWith(channel + "/") && e.getValue().equals(p.get("user_id")));
                return new JSONObject().put("user", new JSONObject().put("uid", p.get("user_id"))
                        .put("token", p.get("token")).put("account_types", new JSONArray(accounts.keySet())));
            }
            case "/migrate_code":
            case "/web_login":
                return migratePage(path, p);
            default:
                throw new Refusal(404, 404, "no such endpoint: " + path);
        }
    }

    /** Guest: the account named, or a new one for the device; TOKEN (-1): the session given; others: the channel's credential. */
    private JSONObject login(Map<String, String> p) throws JSONException, Refusal {
        checkDevice(p);
        int type = Integer.parseInt(p.get("login_type"));
        String uid;
        String account = "Guest";
        if (type == -1) {
            uid = p.get("user_id");
            if (uid == null || !p.get("token").equals(sessions.get(uid))) {
                throw new Refusal(400, 1301, "session expired");
            }
        } else if (type == 1) {
            // no account named: a new guest of the device (a first login, or a new game)
            uid = p.containsKey("account") ? p.get("account") : "g" + digest(p.get("device_id") + "/" + sessions.size()).substring(0, 10);
        } else {
            String credential = null;
            for (String key : new String[]{"access_token", "auth_code", "auth_credential", "dmm_token", "login_code"}) {
                credential = credential != null ? credential : p.get(key);
            }
            if (credential == null) {
                throw new Refusal(400, 1304, "no credential for channel " + type);
            }
            String owner = type + "/" + credential;
            account = accountOf(credential);
            if (p.containsKey("bind_uid")) {
                checkSession(Map.of("device_id", p.get("device_id"), "user_id", p.get("bind_uid"), "token", p.get("bind_token")));
                owners.put(owner, p.get("bind_uid"));
            }
            uid = owners.containsKey(owner) ? owners.get(owner) : "u" + digest(owner).substring(0, 10);
            owners.put(owner, uid);
        }
        bound.computeIfAbsent(uid, k -> new java.util.TreeMap<>()).putIfAbsent(type == -1 ? 1 : type, type == 1 ? "Guest " + uid : account);
        // a bind keeps the session of the user it binds to
        String session = p.containsKey("bind_uid") ? p.get("bind_token") : digest(uid + "/" + p.get("device_id") + "/" + System.nanoTime());
        sessions.put(uid, session);
        int channel = type == -1 ? Integer.parseInt(p.containsKey("account_type") ? p.get("account_type") : "1") : type;
        return new JSONObject().put("uid", uid).put("session_id", session)
                .put("user_name", digest(session).substring(0, 16))
                .put("account_types", type == -1 ? new JSONArray().put(channel) : new JSONArray(bound.get(uid).keySet()));
    }

    /**
     * The account a channel's credential was made for: each sign-in SDK's credential names it, as
     * "kind:account:scopes" (Facebook, VK, Amazon), "kind:app:account" (the others) or, for Twitter,
     * in the OAuth Echo header's token ("account-tok").
     */
    private static String accountOf(String credential) {
        Matcher twitter = Pattern.compile("oauth_token=\\\\?\"([^\"\\\\]*)-tok").matcher(credential);
        if (twitter.find()) {
            return twitter.group(1);
        }
        String[] parts = credential.split(":", 3);
        if (parts.length < 3) {
            return credential;
        }
        return Arrays.asList("fb", "vk", "amzn").contains(parts[0]) ? parts[1] : parts[2];
    }

    /**
     * The migrate-code pages: a new code for the user (the page's Save hands it to the SDK), and the
     * web login of the inherit channel, where the player enters a code (a form sending "code"); a
     * known code logs the device in as the code's user, once.
     */
    private String migratePage(String path, Map<String, String> p) throws JSONException, Refusal {
        checkDevice(p);
        if (path.equals("/migrate_code")) {
            String uid = p.get("user_id");
            if (!bound.containsKey(uid)) {
                throw new Refusal(400, 1306, "unknown user " + uid);
            }
            String code = digest(uid + "/" + codesMade++).substring(0, 12).toUpperCase();
            migrateCodes.put(code, uid);
            return page("Migrate code", "<p>" + code + "</p>" + button("saveMigrateCode(" + JSONObject.quote(code) + ")", "Save")
                    + button("close()", "Close"));
        }
        if (!"16".equals(p.get("login_type"))) {
            throw new Refusal(404, 404, "no web login for channel " + p.get("login_type"));
        }
        String uid = p.containsKey("code") ? migrateCodes.remove(p.get("code").toUpperCase()) : null;
        if (uid == null) {
            StringBuilder form = new StringBuilder(p.containsKey("code") ? "<p>Unknown code</p>" : "").append("<form action=\"/web_login\">");
            for (Map.Entry<String, String> e : p.entrySet()) {
                if (!e.getKey().equals("code")) {
                    form.append("<input type=\"hidden\" name=\"").append(e.getKey()).append("\" value=\"").append(e.getValue()).append("\">");
                }
            }
            return page("Migrate code login", form.append("<input name=\"code\"><button>Log in</button></form>").toString());
        }
        String session = digest(uid + "/" + p.get("device_id") + "/" + System.nanoTime());
        sessions.put(uid, session);
        JSONObject user = new JSONObject().put("uid", uid).put("session_id", session).put("user_name", digest(session).substring(0, 16))
                .put("account_types", new JSONArray(bound.get(uid).keySet()));
        return page("Migrate code login", "<script>NMOJSBridge.Common.login(" + JSONObject.quote(user.toString()) + ");</script>");
    }

    private static String page(String title, String body) {
        return "<html><head><title>" + title + "</title></head><body>" + body + "</body></html>";
    }

    private static String button(String call, String text) {
        return "<button onclick='NMOJSBridge.Common." + call + "'>" + text + "</button>";
    }

    private void checkDevice(Map<String, String> p) throws Refusal {
        if (!devices.containsKey(p.get("device_id"))) {
            throw new Refusal(400, 400, "unknown device " + p.get("device_id"));
        }
    }

    private void checkSession(Map<String, String> p) throws Refusal {
        checkDevice(p);
        String uid = p.get("user_id");
        if (uid == null || !String.valueOf(p.get("token")).equals(sessions.get(uid))) {
            throw new Refusal(400, 1302, "token invalid");
        }
    }

    private static String channelKey(int id) {
        switch (id) {
            case 1: return "guest";
            case 3: return "google";
            case 4: return "facebook";
            case 5: return "twitter";
            case 6: return "dmm";
            case 8: return "amazon";
            case 9: return "line";
            case 10: return "line_v1";
            case 13: return "nintendo";
            case 14: return "wechat";
            case 17: return "vk";
            default: return "migrate_code";
        }
    }

    private static String digest(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> m = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int i = pair.indexOf('=');
                m.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"),
                        i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return m;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static class Refusal extends Exception {
        final int status;
        final int code;

        Refusal(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }
}
