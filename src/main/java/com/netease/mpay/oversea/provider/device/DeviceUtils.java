/*
 * Gives each install one random UUID, made on the first call and read back from private
 * preferences afterwards.
 */
package com.netease.mpay.oversea.provider.device;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class DeviceUtils {
    /** A random id made once per install and kept in preferences. */
    public static synchronized String getUuid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("netease_mpay_oversea_device", Context.MODE_PRIVATE);
        String uuid = prefs.getString("uuid", null);
        // synchronized keeps two first calls in this process from making two different ids.
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }
}
