// Stand-in for the game's customer-service (GM) server, on the local server: it issues a role's GM
// token, serves the GM pages with the JS-bridge links they offer the app, draws the menu icons and
// takes the image upload. Tokens are signed, so every answer is worked out from the request.
package com.netease.localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class GmRoutes {
    public static final String HOST = "http://127.0.0.1:" + LocalServer.PORT;
    /** The largest image the upload takes. */
    public static final int MAX_UPLOAD = 2097152;
    private static final long TOKEN_SECONDS = 3600;
    private static final byte[] KEY = new SecureRandom().generateSeed(16);
    /** The menus the float button offers: id, name, bundled icon name or an icon on this server. */
    private static final String[][] MENUS = {
            {"1", "Gifts", "uni_gm_f_libao"}, {"2", "Messages", HOST + "/gm/icon/xiaoxi.png"},
            {"3", "Forum", HOST + "/gm/icon/luntan.png"}};

    static void handle(HttpExchange exchange, String body) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = OrderRoutes.form(exchange.getRequestURI().getRawQuery());
        try {
            if (path.equals("/gm/token")) {
                String role = query.get("role");
                if (role == null) {
                    send(exchange, 400, "application/json", "{\"code\":400,\"status\":\"no role\"}");
                } else {
                    send(exchange, 200, "application/json", token(role));
                }
            } else if (path.equals("/gm/index") || path.equals("/gm/page")) {
                String role = role(query.get("token"));
                if (role == null) {
                    send(exchange, 401, "text/html", "<html><body>Token expired or invalid</body></html>");
                } else {
                    send(exchange, 200, "text/html", page(role, query.get("token"), query.get("menu")));
                }
            } else if (path.startsWith("/gm/icon/") && path.endsWith(".png")) {
                String name = path.substring("/gm/icon/".length(), path.length() - 4);
                int size = query.containsKey("size") ? Integer.parseInt(query.get("size")) : 96;
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                byte[] png = png(size, name.hashCode() | 0xff000000);
                exchange.sendResponseHeaders(200, png.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(png);
                }
            } else if (path.equals("/gm/upload") && "POST".equals(exchange.getRequestMethod())) {
                upload(exchange, role(query.get("token")), body);
            } else {
                send(exchange, 404, "application/json", "{\"code\":404,\"status\":\"no such path\"}");
            }
        } catch (Exception e) {
            send(exchange, 400, "application/json", JSONObject.quote("bad request: " + e.getMessage()));
        }
    }

    // {expireTime (epoch seconds), host, token, refer (the index page), menu[]}
    private static String token(String role) throws Exception {
        long expire = System.currentTimeMillis() / 1000 + TOKEN_SECONDS;
        String payload = Base64.getUrlEncoder().withoutPadding().encodeToString(role.getBytes(StandardCharsets.UTF_8))
                + "." + expire;
        String token = payload + "." + sign(payload);
        JSONArray menu = new JSONArray();
        for (String[] m : MENUS) {
            menu.put(new JSONObject().put("id", m[0]).put("name", m[1]).put("url", "/gm/page?menu=" + m[0])
                    .put("icon", m[2]));
        }
        return new JSONObject().put("expireTime", expire).put("host", HOST).put("token", token)
                .put("refer", HOST + "/gm/index?token=" + token).put("menu", menu).toString();
    }

    /** The role a token was issued for, or null when it is forged or expired. */
    static String role(String token) throws Exception {
        String[] parts = token == null ? new String[0] : token.split("\\.");
        if (parts.length != 3 || !sign(parts[0] + "." + parts[1]).equals(parts[2])
                || Long.parseLong(parts[1]) < System.currentTimeMillis() / 1000) {
            return null;
        }
        return new String(Base64.getUrlDecoder().decode(parts[0]), StandardCharsets.UTF_8);
    }

    // The page and the bridge links it navigates to; the app answers through the js functions
    private static String page(String role, String token, String menu) throws Exception {
        String title = menu == null ? "Customer service" : "Customer service, menu " + menu;
        String upload = HOST + "/gm/upload?token=" + token;
        String extend = new JSONObject().put("role", role).put("menu", menu == null ? "index" : menu).toString();
        return "<html><head><title>" + title + "</title><script>\n"
                + "function show(t){document.getElementById('out').textContent += t + '\\n';}\n"
                + "function gm_on_info(j){show('device ' + j);}\n"
                + "function gm_on_upload(fid){show('upload ' + fid);}\n"
                + "var gmsdk = {gmbridge_call_js: function(p){show('from game ' + p);}};\n"
                + "</script></head><body><h1>" + title + "</h1><p>Role " + role + "</p>\n"
                + "<a href=\"gmbridge://csa/info?callback=gm_on_info\">Device</a>\n"
                + "<a href=\"gmbridge://csa/upload/image?callback=gm_on_upload&amp;maxSize=" + MAX_UPLOAD + "&amp;url="
                + enc(upload) + "\">Upload a picture</a>\n"
                + "<a href=\"gmbridge://extend/pageOpened?params=" + enc(extend) + "\">Tell the game</a>\n"
                + "<pre id=\"out\"></pre></body></html>";
    }

    // {name, type, size, data (base64)} -> {code, fid}; the file id is the image's digest
    private static void upload(HttpExchange exchange, String role, String body) throws Exception {
        if (role == null) {
            send(exchange, 401, "application/json", "{\"code\":401,\"status\":\"token expired or invalid\"}");
            return;
        }
        JSONObject req = new JSONObject(body);
        byte[] img = Base64.getDecoder().decode(req.getString("data"));
        boolean jpeg = img.length > 3 && (img[0] & 0xff) == 0xff && (img[1] & 0xff) == 0xd8;
        boolean png = img.length > 8 && (img[0] & 0xff) == 0x89 && img[1] == 'P' && img[2] == 'N' && img[3] == 'G';
        if (!jpeg && !png) {
            send(exchange, 415, "application/json", "{\"code\":415,\"status\":\"not an image\"}");
        } else if (img.length > MAX_UPLOAD || img.length != req.optInt("size", img.length)) {
            send(exchange, 413, "application/json", "{\"code\":413,\"status\":\"too large or cut short\"}");
        } else {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(img);
            StringBuilder fid = new StringBuilder("img-");
            for (int i = 0; i < 8; i++) {
                fid.append(String.format("%02x", digest[i]));
            }
            send(exchange, 200, "application/json", new JSONObject().put("code", 200).put("fid", fid.toString())
                    .put("role", role).put("bytes", img.length).toString());
        }
    }

    // A square PNG of one colour (ARGB)
    private static byte[] png(int size, int argb) throws IOException {
        byte[] row = new byte[1 + size * 4];
        for (int x = 0; x < size; x++) {
            row[1 + x * 4] = (byte) (argb >> 16);
            row[2 + x * 4] = (byte) (argb >> 8);
            row[3 + x * 4] = (byte) argb;
            row[4 + x * 4] = (byte) (argb >>> 24);
        }
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(row);
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            idat.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, (byte) (size >> 8), (byte) size, 0, 0, (byte) (size >> 8), (byte) size,
                8, 6, 0, 0, 0});
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, data.length);
        out.write(t);
        out.write(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    private static String sign(String payload) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(KEY, "HmacSHA256"));
        byte[] sig = mac.doFinal(payload.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < 12; i++) {
            hex.append(String.format("%02x", sig[i]));
        }
        return hex.toString();
    }

    private static String enc(String s) throws IOException {
        return URLEncoder.encode(s, "UTF-8");
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
