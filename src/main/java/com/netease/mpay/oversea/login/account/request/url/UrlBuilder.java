/*
 * Builds the URL of the login server's web_login page for a channel. It carries game_id, device_id
 * and the channel's numeric id as login_type, plus original_uid when given.
 */
package com.netease.mpay.oversea.login.account.request.url;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.netease.mpay.oversea.core.SdkManager;
import com.netease.mpay.oversea.login.LoginMode;
import com.netease.mpay.oversea.provider.model.LoginChannel;

/**
 * The login server's web login page of a channel; a bind sends the account to bind to.
 */
public class UrlBuilder {
    /**
     * The user_id and token pair is added only when bindUid is non-empty.
     */
    public static String build(Activity activity, String gameId, String deviceId, String originalUid, String bindUid,
                               String sessionId, LoginMode mode, LoginChannel channel) {
        Uri.Builder builder = Uri.parse(SdkManager.getSettings().host + "/web_login").buildUpon()
                .appendQueryParameter("game_id", gameId)
                .appendQueryParameter("device_id", deviceId)
                .appendQueryParameter("login_type", "" + channel.getId());
        if (!TextUtils.isEmpty(originalUid)) {
            builder.appendQueryParameter("original_uid", originalUid);
        }
        if (!TextUtils.isEmpty(bindUid)) {
            // sessionId is sent as token only alongside user_id, e.g. bindUid "u1" and sessionId
            // "s1" give "...&user_id=u1&token=s1".
            builder.appendQueryParameter("user_id", bindUid).appendQueryParameter("token", sessionId);
        }
        // Uri.Builder percent-encodes each appended value.
        return builder.build().toString();
    }
}
