package com.netease.mpay.oversea.login.api.inherit;

import android.content.Context;
import android.text.TextUtils;

/**
 * The inherit (migrate-code) account kept on this device for a game, under the game's inherit key.
 */
public class InheritManager {
    public static String readInheritAccount(Context context, String gameId, String deviceName, String inheritKey) {
        // No context or no key means no lookup, the same as nothing saved.
        if (context == null || TextUtils.isEmpty(inheritKey)) {
            return null;
        }
        // Stored per game under "deviceName/inheritKey", e.g. "d1/k2".
        return context.getSharedPreferences("netease_mpay_oversea_inherit_" + gameId, Context.MODE_PRIVATE)
                .getString(deviceName + "/" + inheritKey, null);
    }
}
