/*
 * Describes one server call as a method constant and a path, and leaves parameter building and
 * answer parsing to subclasses. Both are reached through public wrappers. Static helpers read JSON
 * fields: some are getters that throw, the others are opt readers that fall back when the object
 * is null.
 */
package com.netease.mpay.oversea.base.request;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A server call: method (0 GET, 1 POST), path under the host, its parameters and the parsing of
 * the JSON answer.
 */
public abstract class BaseRequest {
    public static final int GET = 0;
    public static final int POST = 1;

    public final int method;
    public final String path;

    protected BaseRequest(int method, String path) {
        this.method = method;
        this.path = path;
    }

    protected abstract Object parseResponse(Context context, JSONObject response) throws JSONException;

    protected abstract ArrayList<LoginParam> buildParams(Context context);

    /**
     * Public entry to the subclass parser; a JSONException passes through to the caller.
     */
    public Object readResponse(Context context, JSONObject response) throws JSONException {
        return parseResponse(context, response);
    }

    public ArrayList<LoginParam> requestParams(Context context) {
        return buildParams(context);
    }

    protected static JSONObject getJSONObject(JSONObject json, String key) throws JSONException {
        return json.getJSONObject(key);
    }

    protected static String getString(JSONObject json, String key) throws JSONException {
        return json.getString(key);
    }

    protected static String readString(JSONObject json, String key) {
        return optString(json, key);
    }

    /**
     * isNull covers both a missing key and a JSON null, so either gives null rather than text; a
     * null object gives null too.
     */
    protected static String optString(JSONObject json, String key) {
        return json == null || json.isNull(key) ? null : json.optString(key, null);
    }

    /**
     * A null object gives def, as does a missing or non-numeric value.
     */
    protected static int optInt(JSONObject json, String key, int def) {
        return json == null ? def : json.optInt(key, def);
    }

    protected static boolean optBoolean(JSONObject json, String key, boolean def) {
        return json == null ? def : json.optBoolean(key, def);
    }
}
