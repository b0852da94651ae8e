package com.netease.advertSdk.base;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {
    private JsonUtils() {
    }

    /** True only for a JSON object. */
    public static boolean isJson(String str) {
        // Null or empty text is false without parsing.
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        try {
            // Array text such as "[1]" throws here, so it gives false.
            new JSONObject(str);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Puts each member of the JSON object into a Bundle under its own type (String, int, long,
     * double, boolean); any other value, such as an object or an array, as its JSON text.
     */
    public static Bundle jsonStringToBundle(String str) {
        Bundle bundle = new Bundle();
        try {
            // Text that is not a JSON object throws here and leaves the Bundle empty.
            JSONObject json = new JSONObject(str);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = json.opt(key);
                if (value instanceof String) {
                    bundle.putString(key, (String) value);
                } else if (value instanceof Integer) {
                    bundle.putInt(key, (Integer) value);
                } else if (value instanceof Long) {
                    bundle.putLong(key, (Long) value);
                } else if (value instanceof Number) {
                    bundle.putDouble(key, ((Number) value).doubleValue());
                } else if (value instanceof Boolean) {
                    bundle.putBoolean(key, (Boolean) value);
                } else if (value != null && value != JSONObject.NULL) {
                    bundle.putString(key, value.toString());
                }
            }
        } catch (JSONException e) {
        }
        return bundle;
    }
}
