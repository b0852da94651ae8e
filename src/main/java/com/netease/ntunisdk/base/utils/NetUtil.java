package com.netease.ntunisdk.base.utils;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/** Plain HTTP GETs: blocking (doGet, doGetOnce) or on a new thread with a callback (wget*). */
public class NetUtil {
    private static final String TAG = "UniSDK NetUtil";

    /** Blocking GET, tried up to 3 times; the body as sent, or "" on failure. */
    public static String doGet(String url) {
        // Retries at once with no delay; an error status counts as failure since getInputStream
        // throws for 400 and up.
        for (int i = 0; i < 3; i++) {
            String body = get(url, true);
            if (body != null) return body;
        }
        // Failure and an empty body both give "", so callers cannot tell them apart.
        return "";
    }

    /** Blocking GET, tried once; the body as sent, or "" on failure. */
    public static String doGetOnce(String url) {
        String body = get(url, true);
        return body == null ? "" : body;
    }

    /** GET on a new thread; the body's lines are joined without line breaks. */
    public static void wget(String url, WgetDoneCallback callback) {
        wget(url, false, callback);
    }

    /** GET on a new thread; the body is handed over as sent, line breaks included. */
    public static void wgetIncludeNewLine(String url, WgetDoneCallback callback) {
        wget(url, true, callback);
    }

    private static void wget(final String url, final boolean keepNewLines, final WgetDoneCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = get(url, keepNewLines);
                // The callback runs on this background thread, not the UI thread, and is never
                // given null.
                if (callback != null) callback.ProcessResult(body == null ? "" : body);
            }
        }).start();
    }

    /**
     * Null on any failure; every caller turns null into "".
     */
    private static String get(String url, boolean keepNewLines) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            return readBody(conn.getInputStream(), keepNewLines);
        } catch (Exception e) {
            UniSdkUtils.w(TAG, "GET " + url + " failed: " + e);
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    static String readBody(InputStream in, boolean keepNewLines) throws IOException {
        try {
            // The bytes are decoded in one go, so \n and \r\n stay exactly as sent.
            if (keepNewLines) return new String(FileUtil.readAll(in), "UTF-8");
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            StringBuilder sb = new StringBuilder();
            // readLine drops \n, \r and \r\n, so "a\r\nb" becomes "ab".
            for (String line; (line = reader.readLine()) != null; ) sb.append(line);
            return sb.toString();
        } finally {
            in.close();
        }
    }
}
