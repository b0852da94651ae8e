/*
 * Sends a crash-report request to a local HTTP server, which echoes the form fields it receives as
 * JSON. The tests check which kit parameters are sent and how they are combined, and that the
 * server's status and body reach the request's callback. setUp configures the shared kit singleton
 * before each test, and each test then sets its own url.
 */
package com.netease.androidcrashhandler.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.netease.androidcrashhandler.NTCrashHunterKit;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetStringRequestTest {
    /**
     * Started on a free loopback port in setUp and stopped in tearDown.
     */
    private HttpServer server;
    private String url;
    /**
     * Filled by the callback that request() installs, so the assertions read what the request
     * reported.
     */
    private int code;
    private String body;

    @Before
    public void setUp() throws Exception {
        // The report server: answers with the form fields it received, as JSON
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Parses the body as form-encoded pairs. The limit of 2 keeps any '=' inside a value, so
        // "a=b=c" becomes a with value "b=c".
        server.createContext("/crash/upload", exchange -> {
            byte[] answer;
            try {
                JSONObject received = new JSONObject();
                for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                    String[] kv = pair.split("=", 2);
                    received.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
                }
                // Wraps the fields in "received" next to code 0, so the test sees exactly what
                // arrived.
                answer = new JSONObject().put("code", 0).put("received", received).toString().getBytes(StandardCharsets.UTF_8);
            } catch (JSONException e) {
                // The exchange handler may throw only IOException, so JSON failures are rewrapped.
                throw new IOException(e);
            }
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        // Port 0 made the system pick the port, so the url is built from the address actually
        // bound.
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/crash/upload";

        NTCrashHunterKit kit = NTCrashHunterKit.sharedKit();
        kit.init(RuntimeEnvironment.getApplication());
        kit.setParam("project", "g105na");
        kit.setParam("appkey", "key-1");
        kit.setParam("engine_version", "1.2");
        kit.setParam("res_version", "34");
        // Set on purpose: the first test checks that this value never reaches the server.
        kit.setParam("secret", "not sent");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private NetStringRequest request() {
        NetStringRequest request = new NetStringRequest();
        request.setmNetCallbackImpl((code, body) -> {
            this.code = code;
            this.body = body;
        });
        return request;
    }

    @Test
    public void reportReachesTheServerAndItsAnswerComesBack() throws Exception {
        NTCrashHunterKit.sharedKit().setParam("url", url);
        // The call returns 1 after a successful upload.
        assertEquals(1, (int) request().call());

        assertEquals(200, code);
        JSONObject answer = new JSONObject(body);
        assertEquals(0, answer.getInt("code"));
        JSONObject received = answer.getJSONObject("received");
        assertEquals("g105na", received.getString("project"));
        assertEquals("key-1", received.getString("appkey"));
        // engine_version and res_version are combined into one field, here "1.2" and "34" giving
        // "1.2(34)".
        assertEquals("1.2(34)", received.getString("client_v"));
        // Filled with "unknown" because no channel parameter was set.
        assertEquals("unknown", received.getString("channel"));
        assertTrue(received.has("model"));
        // The report sends only chosen fields, not every kit parameter.
        assertFalse(received.has("secret"));
    }

    @Test
    public void noUrlOrNoServerEndsInExceptionError() throws Exception {
        // With an empty url the request holds no params. The call still reports through the
        // callback, with -2 and "EXCEPTION_ERROR".
        NTCrashHunterKit.sharedKit().setParam("url", "");
        NetStringRequest request = request();
        assertTrue(request.getmParams().isEmpty());
        request.call();
        assertEquals(-2, code);
        assertEquals("EXCEPTION_ERROR", body);

        // With the server gone, a valid url also ends in code -2.
        server.stop(0);
        NTCrashHunterKit.sharedKit().setParam("url", url);
        request().call();
        assertEquals(-2, code);
    }
}
