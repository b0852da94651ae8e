package com.netease.mpay.oversea.login.net.request.web;

import android.app.Activity;
import android.net.Uri;

import com.netease.mpay.oversea.core.SdkManager;

/**
 * The login server's page that issues a migrate code for the logged-in account.
 */
public class MigrateCodeRequest {
    public static String create(Activity activity, String gameId, String deviceName, String uid) {
        // appendQueryParameter percent-encodes each value, so ids with spaces or '&' arrive
        // intact. The device name is sent under the device_id key.
        return Uri.parse(SdkManager.getSettings().host + "/migrate_code").buildUpon()
                .appendQueryParameter("game_id", gameId)
                .appendQueryParameter("device_id", deviceName)
                .appendQueryParameter("user_id", uid)
                .build().toString();
    }
}
