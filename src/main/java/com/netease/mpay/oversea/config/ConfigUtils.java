package com.netease.mpay.oversea.config;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.netease.mpay.oversea.core.SdkManager;
import com.netease.mpay.oversea.provider.model.LoginChannel;

/**
 * Static lookups of the app's login SDK settings, read from the application's manifest meta-data.
 */
public class ConfigUtils {

    /**
     * Meta-data may hold ints or booleans, so every value is turned into a string. A missing key,
     * an absent bundle or an unknown package gives null.
     */
    private static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isDmmEnabled(Context context) {
        // Only the app id is checked. The other DMM keys may still be missing.
        return !TextUtils.isEmpty(getDmmAppId(context));
    }

    public static String getDmmAppId(Context context) {
        return getMetaData(context, "mpay_dmm_app_id");
    }

    public static String getDmmConsumerKey(Context context) {
        return getMetaData(context, "mpay_dmm_consumer_key");
    }

    public static String getDmmConsumerSecret(Context context) {
        return getMetaData(context, "mpay_dmm_consumer_secret");
    }

    public static String getDmmClientId(Context context) {
        return getMetaData(context, "mpay_dmm_client_id");
    }

    public static String getDmmClientSecret(Context context) {
        return getMetaData(context, "mpay_dmm_client_secret");
    }

    /** WeChat login: an app id is configured and the WeChat app is installed. */
    public static boolean isWechatAvailable(Context context) {
        // With no app id configured, an installed WeChat still counts as unavailable.
        if (TextUtils.isEmpty(getWechatAppId(context))) {
            return false;
        }
        try {
            // Throws NameNotFoundException when the package is not installed.
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isVkAvailable(Context context) {
        // Looks only at the manifest. isVkSupported looks only at the server config.
        return !TextUtils.isEmpty(getMetaData(context, "mpay_vk_app_id"));
    }

    /** Whether this app can log in with the channel the server config offers. */
    public static boolean isChannelSupported(Activity activity, LoginChannel channel, String apiType) {
        // Only these three channels need manifest settings or an installed app here.
        switch (channel) {
            case DMM:
                return isDmmEnabled(activity);
            case WECHAT:
                return isWechatAvailable(activity);
            case VK:
                return isVkAvailable(activity);
            default:
                // Every other channel needs nothing local and counts as supported.
                return true;
        }
    }

    public static String getWechatAppId(Context context) {
        return getMetaData(context, "mpay_wechat_app_id");
    }

    public static String getLineChannelId(Context context) {
        return getMetaData(context, "mpay_line_channel_id");
    }

    public static String getLineGameId(Context context) {
        return getMetaData(context, "mpay_line_game_id");
    }

    public static String getTwitterConsumerKey(Context context) {
        return getMetaData(context, "mpay_twitter_consumer_key");
    }

    public static String getTwitterConsumerSecret(Context context) {
        return getMetaData(context, "mpay_twitter_consumer_secret");
    }

    /** The Google web client the server exchanges sign-in auth codes with (res string google_web_app_client_id). */
    public static String getServerClientId(Context context) {
        // getIdentifier returns 0 when the app defines no such string. That gives null instead of
        // a missing-resource exception.
        int id = context.getResources().getIdentifier("google_web_app_client_id", "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }

    public static boolean isPlayServicesAvailable(Context context) {
        // Only SUCCESS counts. Play services that are missing, disabled or in need of an update
        // read as unavailable.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    /** The Play Games app is installed. */
    public static boolean isGamesServiceAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.play.games", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Facebook is offered by the server config. */
    public static boolean isFacebookSupported() {
        // Reads the server config held by SdkManager, which InitChecker.prepare loads.
        return SdkManager.getChannelData().isChannelEnabled(LoginChannel.FACEBOOK);
    }

    /** VK is offered by the server config. */
    public static boolean isVkSupported() {
        return SdkManager.getChannelData().isChannelEnabled(LoginChannel.VK);
    }

    /** Twitter is offered by the server config and the app has its consumer key and secret. */
    public static boolean isTwitterSupported(Context context) {
        // The server must offer Twitter and both key and secret must be set. Without either value
        // Twitter stays off even when the server offers it.
        return SdkManager.getChannelData().isChannelEnabled(LoginChannel.TWITTER)
                && !TextUtils.isEmpty(getTwitterConsumerKey(context)) && !TextUtils.isEmpty(getTwitterConsumerSecret(context));
    }

    /** LINE Game is offered by the server config and the app has its LINE game id. */
    public static boolean isLineGameSupported(Context context) {
        return SdkManager.getChannelData().isChannelEnabled(LoginChannel.LINE_GAME) && !TextUtils.isEmpty(getLineGameId(context));
    }
}
