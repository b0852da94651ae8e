/*
 * Sends one request to the login server and turns the answer into the request's parsed result or
 * an exception. The query is form-encoded from game_id, app_channel and the request's own
 * parameters, and it goes to settings host plus request path. GET sends it in the URL and POST
 * sends it in the body. An I/O failure becomes a NETWORK_ERROR ApiException and a non-2xx JSON
 * answer becomes an ApiException or LoginException. A body that is not JSON becomes an
 * ApiException carrying the HTTP status. fetch blocks on the network, so callers such as
 * InitChecker.prepare run it off the main thread.
 */
package com.netease.mpay.oversea.common;

import android.app.Activity;
import android.net.Uri;

import com.netease.mpay.oversea.base.request.BaseRequest;
import com.netease.mpay.oversea.base.request.LoginParam;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.core.SdkManager;
import com.netease.mpay.oversea.login.LoginException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Sends a request to the login server (settings host + path) and parses its JSON answer. A
 * non-2xx answer {code, reason} becomes an ApiException (a LoginException for login codes); no
 * answer becomes a network error.
 */
public class RequestExecutor<T> {
    private final Activity activity;
    private final String gameId;

    public RequestExecutor(Activity activity, String gameId) {
        this.activity = activity;
        this.gameId = gameId;
    }

    @SuppressWarnings("unchecked")
    public T fetch(BaseRequest request) throws ApiException {
        Uri.Builder query = new Uri.Builder();
        query.appendQueryParameter("game_id", gameId);
        query.appendQueryParameter("app_channel", SdkManager.getInstance().getAppChannel());
        // requestParams may return null, and any parameter whose value is null is dropped, so its
        // key is left out rather than sent empty.
        ArrayList<LoginParam> params = request.requestParams(activity);
        if (params != null) {
            for (LoginParam p : params) {
                if (p.value != null) {
                    query.appendQueryParameter(p.key, p.value);
                }
            }
        }
        // The same encoded string is used both ways, e.g. "game_id=g1&app_channel=c1&...".
        String body = query.build().getEncodedQuery();
        String url = SdkManager.getSettings().host + request.path;
        int status;
        String text;
        try {
            boolean post = request.method == BaseRequest.POST;
            HttpURLConnection conn = (HttpURLConnection) new URL(post ? url : url + "?" + body).openConnection();
            // A connect over 10 s or a read over 15 s throws SocketTimeoutException, an
            // IOException, which ends up as NETWORK_ERROR.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            if (post) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            status = conn.getResponseCode();
            // Statuses from 400 up are read from the error stream; a null error stream reads as
            // "", which then fails JSON parsing and becomes ApiException(status, message).
            text = read(status < 400 ? conn.getInputStream() : conn.getErrorStream());
            conn.disconnect();
        } catch (IOException e) {
            Logger.log(e);
            throw new ApiException(new ApiResult(ApiResult.NETWORK_ERROR, e.getMessage()));
        }
        Logger.log("request " + request.path, status + " " + text);
        try {
            JSONObject json = new JSONObject(text);
            // Integer division picks the class, e.g. 201/100 = 2 passes, while 404/100 = 4 and
            // 302/100 = 3 both count as errors.
            if (status / 100 != 2) {
                // Without a "code" field the HTTP status stands in as the code; the reason stays
                // null when absent.
                ApiResult result = new ApiResult(json.optInt("code", status), json.optString("reason", null));
                JSONArray channels = json.optJSONArray("channels");
                for (int i = 0; channels != null && i < channels.length(); i++) {
                    result.channels.add(channels.optInt(i));
                }
                // E.g. a body code of 1302 falls in 1301..1304, so it is thrown as a
                // LoginException.
                throw LoginException.isLoginError(result.code) ? new LoginException(result) : new ApiException(result);
            }
            // The cast is unchecked, so a T that does not match what readResponse returns fails
            // only where the caller uses the result.
            return (T) request.readResponse(activity, json);
        } catch (JSONException e) {
            throw new ApiException(new ApiResult(status, e.getMessage()));
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
