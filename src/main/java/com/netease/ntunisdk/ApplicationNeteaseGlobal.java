/*
 * Application hooks for the "netease_global" channel. Before API 21 it installs MultiDex when the
 * base context is attached. On application create it initializes MpayOverseaApplication, logging
 * and swallowing any Throwable so that a failure there does not abort startup.
 */
package com.netease.ntunisdk;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.netease.mpay.oversea.MpayOverseaApplication;
import com.netease.ntunisdk.base.SdkApplication;

public class ApplicationNeteaseGlobal extends SdkApplication {
    private final static String TAG = "UniSDK netease_global";
    public ApplicationNeteaseGlobal(Context ctx) {
        super(ctx);
    }

    @Override
    public String getChannel() {
        return "netease_global";
    }

    @Override
    public void handleOnApplicationAttachBaseContext(Context ctx, Application application) {
        Log.d(TAG,"handleOnApplicationAttachBaseContext...");
        // From API 21 the runtime loads secondary dex files natively, so MultiDex.install is only
        // needed on older devices.
        if (Build.VERSION.SDK_INT < 21) {
            MultiDex.install(ctx);
        }
    }

    @Override
    public void handleOnApplicationOnCreate(Context ctx, Application application) {
        Log.d(TAG,"handleOnApplicationOnCreate...");
        try {
            MpayOverseaApplication.onCreate(ctx);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }


}
