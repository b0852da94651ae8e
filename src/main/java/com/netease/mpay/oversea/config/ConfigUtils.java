package com.netease.mpay.oversea.config;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.mpay.oversea.provider.model.LoginChannel;

/**
 * Static lookups of the app's login SDK settings, read from the application's manifest meta-data.
 */
public class ConfigUtils {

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
        if (TextUtils.isEmpty(getMetaData(context, "mpay_wechat_app_id"))) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isVkAvailable(Context context) {
        return !TextUtils.isEmpty(getMetaData(context, "mpay_vk_app_id"));
    }

    /** Whether this app can log in with the channel the server config offers. */
    public static boolean isChannelSupported(Activity activity, LoginChannel channel, String apiType) {
        switch (channel) {
            case DMM:
                return isDmmEnabled(activity);
            case WECHAT:
                return isWechatAvailable(activity);
            case VK:
                return isVkAvailable(activity);
            default:
                return true;
        }
    }
}
