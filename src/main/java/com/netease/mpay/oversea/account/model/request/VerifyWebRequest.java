package com.netease.mpay.oversea.account.model.request;

import android.app.Activity;
import android.net.Uri;

import com.netease.mpay.oversea.core.SdkManager;
import com.netease.mpay.oversea.provider.ProviderHub;
import com.netease.mpay.oversea.provider.model.KeyValueRecord;
import com.netease.mpay.oversea.provider.model.LoginInfo;

/**
 * The page where a player verifies the account after a login, when the game config asks for it.
 */
public class VerifyWebRequest {
    public static class Factory {
        /** null when the account needs no verification (config verify_status) or nobody is logged in. */
        public static String create(Activity activity, String gameId) {
            LoginInfo loginInfo = new ProviderHub(activity, gameId).getLoginProvider().getLoginInfo();
            KeyValueRecord device = new ProviderHub(activity, gameId).getDeviceProvider().getRecord();
            // The config must ask for verification, and both a login and a device record must
            // exist. Otherwise there is no page.
            if (!SdkManager.getChannelData().isVerifyRequired() || loginInfo == null || device == null) {
                return null;
            }
            // Builds host + "/verify" with game_id, device_id (the device record's name), user_id
            // and token. They are added as encoded query parameters in that order.
            return Uri.parse(SdkManager.getSettings().host + "/verify").buildUpon()
                    .appendQueryParameter("game_id", gameId)
                    .appendQueryParameter("device_id", device.name)
                    .appendQueryParameter("user_id", loginInfo.uid)
                    .appendQueryParameter("token", loginInfo.token)
                    .build().toString();
        }
    }
}
