// Stand-in for the game's servers (SDK logs and accounts, order server, ...): one small HTTP server
// bound to 127.0.0.1 that the shipped settings point at. It answers each request from its content
// and records every request so a run can print what the SDK sent.
package com.netease.localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalServer {
    /** The port the shipped settings name. */
    public static final int PORT = 18105;

    private static HttpServer server;
    private static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", LocalServer::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Each request as "METHOD path body", oldest first. */
    public static List<String> requests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    public static void clear() {
        requests.clear();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = read(exchange.getRequestBody());
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
        int status = 200;
        String reply;
        try {
            if (path.startsWith("/client/sdk/")) {
                reply = body.isEmpty() ? error(400, "empty log") : new JSONObject().put("code", 200).toString();
            } else if (path.endsWith("/get_sdkuid")) {
                reply = sdkUid(body);
            } else if (path.endsWith("order")) {
                reply = OrderRoutes.answer(path, body);
            } else if (path.startsWith(ProtocolRoutes.PREFIX)) {
                reply = ProtocolRoutes.answer(path, exchange.getRequestURI().getQuery());
            } else if (path.startsWith(WebPageRoutes.PREFIX)) {
                reply = WebPageRoutes.answer(path, exchange.getRequestURI().getQuery());
            } else if (path.startsWith("/crash/")) {
                reply = crashReport(body);
            } else if (path.startsWith("/gm/")) {
                GmRoutes.handle(exchange, body); return;
            } else {
                status = 404;
                reply = error(404, "no such path: " + path);
            }
        } catch (JSONException e) {
            status = 400;
            reply = error(400, "bad json: " + e.getMessage());
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // The account server maps a channel account to a game-wide uid and issues a session token
    private static String sdkUid(String body) throws JSONException {
        JSONObject sauth = new JSONObject(body);
        String channelUid = sauth.optString("sdkuid", sauth.optString("username"));
        if (channelUid.isEmpty() || sauth.optString("gameid").isEmpty()) {
            return error(401, "missing gameid or account");
        }
        String uid = UUID.nameUUIDFromBytes((sauth.optString("gameid") + "/" + sauth.optString("login_channel")
                + "/" + channelUid).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        String token = UUID.randomUUID().toString();
        JSONObject login = new JSONObject().put("session", token).put("timestamp", System.currentTimeMillis() / 1000);
        return new JSONObject().put("code", 200).put("sdkuid", uid).put("gas_token", token)
                .put("unisdk_login_json", Base64.getEncoder().encodeToString(
                        login.toString().getBytes(StandardCharsets.UTF_8))).toString();
    }

    // The crash-report server takes the form fields and answers with the report id and what it kept
    private static String crashReport(String body) throws JSONException {
        JSONObject received = new JSONObject(OrderRoutes.form(body));
        if (received.optString("project").isEmpty()) {
            return error(400, "no project");
        }
        return new JSONObject().put("code", 0).put("report_id", UUID.nameUUIDFromBytes(
                body.getBytes(StandardCharsets.UTF_8)).toString()).put("received", received).toString();
    }

    private static String error(int code, String message) {
        try {
            return new JSONObject().put("code", code).put("status", message).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
