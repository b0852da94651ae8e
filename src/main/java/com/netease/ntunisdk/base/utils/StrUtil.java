package com.netease.ntunisdk.base.utils;

import android.app.Activity;
import android.app.AlertDialog;

import com.netease.ntunisdk.base.UniSdkUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/** String and JSON helpers used while reading the config and the order records. */
public class StrUtil {
    private static String key;

    /** True for non-empty text made only of the Base64 alphabet, padded to a multiple of 4. */
    public static boolean isBase64(String str) {
        if (str == null) return false;
        // Whitespace is removed first, so wrapped text such as "QUJD\nRA==" counts as 8 characters
        // and passes.
        String s = str.replaceAll("\\s", "");
        // URL-safe Base64 (- and _) and unpadded text fail.
        return !s.isEmpty() && s.length() % 4 == 0 && s.matches("[A-Za-z0-9+/]+={0,2}");
    }

    /** Keeps the server key that config values are read with. */
    public static void setKey(String serverKey) {
        key = serverKey;
    }

    /** Config values are stored as plain text: the value is returned as it is. */
    public static String validate(String str) {
        return str;
    }

    /** Puts keys[i] = vals[i] into the JSON object text; the text is returned unchanged if it is no JSON object. */
    public static String getAppendedJsonStr(String json, String[] keys, String[] vals) {
        try {
            JSONObject obj = new JSONObject(json);
            // Pairs past the shorter array are ignored; a null value removes that key instead of
            // writing null.
            for (int i = 0; i < keys.length && i < vals.length; i++) obj.put(keys[i], vals[i]);
            return obj.toString();
        } catch (Exception e) {
            UniSdkUtils.w("UniSDK StrUtil", "getAppendedJsonStr: " + e);
            // Non-JSON input and a null keys array both land here and return the input as it is.
            return json;
        }
    }

    /** Shows a plain alert with one OK button on the activity's UI thread. */
    public static void showAlertDialog(final Activity activity, final String title, final String msg) {
        if (activity == null) return;
        // Callable from any thread; the dialog is built on the UI thread, and a null activity
        // shows nothing.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity).setTitle(title).setMessage(msg)
                        .setPositiveButton(android.R.string.ok, null).show();
            }
        });
    }

    /** The map as a JSON object; nested maps become objects, JSONObject.NULL stays null. */
    public static JSONObject mapToJson(Map<String, ?> map) {
        return new JSONObject(map);
    }

    /** A JSON object text as a sorted map: nested objects as TreeMaps, numbers as Integer/Long/Double. */
    public static Map<String, Object> jsonToMapSet(String json) throws JSONException {
        return toMap(new JSONObject(json));
    }

    private static TreeMap<String, Object> toMap(JSONObject obj) throws JSONException {
        TreeMap<String, Object> map = new TreeMap<>();
        for (Iterator<String> it = obj.keys(); it.hasNext(); ) {
            String k = it.next();
            Object v = obj.get(k);
            // Only objects are converted: arrays stay JSONArray and JSON null stays
            // JSONObject.NULL.
            map.put(k, v instanceof JSONObject ? toMap((JSONObject) v) : v);
        }
        return map;
    }
}
