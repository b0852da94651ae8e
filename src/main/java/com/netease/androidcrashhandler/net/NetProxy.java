/*
 * Encodes a request's parameters as a UTF-8 form body and POSTs it with 10-second connect and read
 * timeouts. It then hands the request a NetResponse built from the status code and the matching
 * stream. The connection is closed only after onResponseHandle returns, so the handler has to read
 * the body inside that call.
 */
package com.netease.androidcrashhandler.net;

import com.netease.androidcrashhandler.util.LogUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends a request: its parameters as a form POST to its url. The answer goes to the request's
 * onResponseHandle, or null there when the server cannot be reached.
 */
public class NetProxy {
    private static final String TAG = "NetProxy";
    private static final NetProxy sInstance = new NetProxy();

    public static NetProxy getInstance() {
        return sInstance;
    }

    public void sendRequest(NetRequest request) {
        HttpURLConnection connection = null;
        NetResponse response;
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> entry : request.getmParams().entrySet()) {
                // Example: entries a=1 and b="x y" give a=1&b=x+y, and a null value is sent as the
                // text null.
                form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
            connection = (HttpURLConnection) new URL(request.mUrl).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            int code = connection.getResponseCode();
            // Codes of 400 and above carry their body on the error stream, because getInputStream
            // throws for them.
            response = new NetResponse(code, code < 400 ? connection.getInputStream() : connection.getErrorStream());
        } catch (IOException e) {
            LogUtils.w(TAG, "sendRequest " + request.mUrl + " failed: " + e);
            response = null;
        }
        try {
            request.onResponseHandle(response);
        } finally {
            // The connection stays null when the URL could not be opened, so there is nothing to
            // close.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
