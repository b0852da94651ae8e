/*
 * Offers three static helpers around a separate accelerator app: an installed check by package
 * name, opening a download page, and launching a per-game boost deep link. Both launching methods
 * build an ACTION_VIEW intent, ask the PackageManager for matching activities, start it only if
 * one exists, and return whether they did. No state is kept beyond the two static string
 * constants.
 */
package com.netease.uu.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

/**
 * sdk对外提供的接口
 * 1.是否安装UU
 * 2.打开UU下载页面
 * 3.通过UU加速某一款游戏
 */
public class UUSDK {

    /**
     * UU包名
     */
    private static String UU_PACKAGE_NAME_OVERSEAS = "com.netease.uu";

    /**
     * 加速游戏的Scheme
     */
    private static String UU_SCHEME = "uu-mobile://accelerate_game?gid=";

    /**
     * 检测是否安装UU
     * @param context Context
     * @return 是否安装UU
     */
    public static boolean isUUAppInstalled(Context context){
        boolean installed = false;
        try {
            PackageManager packageManager = context.getPackageManager();
            // getApplicationInfo throws NameNotFoundException when the package is absent, so
            // reaching the next line proves it is installed; the returned info is unused.
            packageManager.getApplicationInfo(  UU_PACKAGE_NAME_OVERSEAS, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return installed;
    }

    /**
     * 跳转下载UU页面
     * @param context Context
     * @param isOverSea 是否是国际服
     * @return 是否打开了下载页面
     */
    public static boolean downloadUUApp(Context context, boolean isOverSea) {
        Uri uri = Uri.parse( isOverSea ? "https://adl.netease.com/d/g/uu/c/gw_oversea" : "https://adl.netease.com/d/g/uu/c/gw" );
        final Intent intent = new Intent( Intent.ACTION_VIEW, uri );
        // Added unconditionally, unlike startBoost, so any Context can start it.
        intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        // Querying first avoids the exception startActivity would throw when no app can handle the
        // URI.
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
        if( !list.isEmpty() ){
            context.startActivity(intent);
            return true;
        }

        return false;
    }

    /**
     * 通过UU加速某一款游戏
     * @param context Context
     * @param packageName 游戏ID
     * @return 是否启动了加速页面
     */
    public static boolean startBoost(Context context, String packageName){
        // The argument is appended as is, so "com.example.game" becomes the gid query value
        // unencoded.
        final Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse(UU_SCHEME+packageName) );
        // 非Activity的Context启动Activity需要FLAG_ACTIVITY_NEW_TASK
        if(!(context instanceof Activity)){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
        if( !list.isEmpty() ){
            context.startActivity(intent);
            return true;
        }

        return false;
    }
}
