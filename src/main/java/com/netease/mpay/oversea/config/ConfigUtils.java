package com.netease.mpay.oversea.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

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
}
