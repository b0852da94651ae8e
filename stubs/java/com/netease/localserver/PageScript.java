// Stand-in for the web view's script engine, which the Android host here (Robolectric) lacks: fetches
// the page a web view loaded and makes each <name>.nativeCall("action", "data") call of its script on
// the object that the web view registered under <name> (runCommon: the login SDK pages' NMOJSBridge.Common
// calls). Returns the calls made, as "action data".
package com.netease.localserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONTokener;

public final class PageScript {
    private static final String LITERAL = "(\"(?:[^\"\\\\]|\\\\.)*\")";

    private PageScript() {
    }

    public static List<String> run(String url, String name, Object jsInterface) throws IOException {
        Pattern call = Pattern.compile(Pattern.quote(name) + "\\.nativeCall\\(" + LITERAL + ",\\s*" + LITERAL + "\\)");
        List<String> made = new ArrayList<String>();
        Matcher m = call.matcher(fetch(url));
        // Every literal call found in the page text is made, in order, whether or not the script
        // would reach it, and no @JavascriptInterface annotation is required, unlike a WebView's
        // script engine.
        while (m.find()) {
            try {
                String action = (String) new JSONTokener(m.group(1)).nextValue();
                String data = (String) new JSONTokener(m.group(2)).nextValue();
                Method nativeCall = jsInterface.getClass().getMethod("nativeCall", String.class, String.class);
                nativeCall.setAccessible(true);
                nativeCall.invoke(jsInterface, action, data);
                made.add(action + " " + data);
            } catch (JSONException | ReflectiveOperationException e) {
                throw new IOException("script call failed: " + m.group(), e);
            }
        }
        return made;
    }

    /**
     * The login SDK's pages: makes each NMOJSBridge.Common.<method>("arg") call of the page (its
     * buttons and script) as call(method, arg, 0) on the bridge object the web view registered.
     */
    public static List<String> runCommon(String url, Object bridge) throws IOException {
        Matcher m = Pattern.compile("NMOJSBridge\\.Common\\.(\\w+)\\(" + LITERAL + "?\\)").matcher(fetch(url));
        List<String> made = new ArrayList<String>();
        while (m.find()) {
            try {
                String arg = m.group(2) == null ? null : (String) new JSONTokener(m.group(2)).nextValue();
                Method call = bridge.getClass().getMethod("call", String.class, String.class, int.class);
                call.setAccessible(true);
                call.invoke(bridge, m.group(1), arg, 0);
                made.add(m.group(1) + (arg == null ? "" : " " + arg));
            } catch (JSONException | ReflectiveOperationException e) {
                throw new IOException("script call failed: " + m.group(), e);
            }
        }
        return made;
    }

    private static String fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
