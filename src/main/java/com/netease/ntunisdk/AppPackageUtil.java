/*
 * Checks whether any app listed for a named platform is installed, using the package lists that
 * PackageTable loads. init starts that asynchronous load. hasPlatformInstalled looks up the
 * platform's list and asks the package manager about each entry. A failed lookup is tried up to
 * three times in total.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.netease.ntunisdk.base.UniSdkUtils;

/**
 * 判断应用是否安装工具类
 */

class AppPackageUtil {

    private final static String TAG = "AppPackageUtil";

    private final static int MAX_RETRY = 3;

    static void init(Context ctx) {
        PackageTable.init(ctx);
    }

    /**
     * 判断平台是否安装
     *
     * @param pf 平台名，对应配置文件中的键
     */
    static boolean hasPlatformInstalled(Context ctx, String pf) {
        boolean result = false;
        // Returns false when the platform is unknown or the table has not finished loading on its
        // background thread.
        if (PackageTable.getPackageSet(pf) != null) {
            for (String packageName : PackageTable.getPackageSet(pf)) {
                // Once one package is found, the short-circuit skips further package manager
                // queries, although the loop still runs to the end.
                if (result || hasPackageInstalled(ctx, packageName)) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * 判断包名是否安装
     */
    static boolean hasPackageInstalled(Context ctx, String packageName) {
        return hasPackageInstalled(ctx, packageName, 1);
    }

    private static boolean hasPackageInstalled(Context ctx, String packageName, int retry) {
        boolean result = false;
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
            UniSdkUtils.i(TAG, "hasPackageInstalled, info=" + info);
            if (info != null) {
                result = true;
            }
        } catch (Exception e) {
            UniSdkUtils.w(TAG, "" + e.getMessage());
            // A package that is not installed also throws NameNotFoundException, so it is queried
            // three times (retry 1, 2, 3) before false is returned.
            if (retry < MAX_RETRY) {
                result = hasPackageInstalled(ctx, packageName, retry + 1);
            }
        }
        return result;
    }
}
