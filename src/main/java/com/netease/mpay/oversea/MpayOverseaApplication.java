/*
 * Starts the DMM OLG ID SDK at process start when the app's configuration enables it, reading its
 * app id, consumer key and secret, and client id and secret from ConfigUtils. An app either
 * extends this Application or calls the static onCreate from its own Application.
 */
package com.netease.mpay.oversea;

import android.app.Application;
import android.content.Context;

import com.dmm.android.sdk.olgid.DmmOlgId;
import com.dmm.android.sdk.olgid.error.DmmOlgIdInitializeException;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.config.ConfigUtils;

/**
 * 需要application继承MpayOverseaApplication,或者在onCreate中调用onCreate(applicationContext)
 * */
public class MpayOverseaApplication extends Application {

    public static void onCreate(Context applicationContext){
        // When DMM is disabled in the configuration nothing is initialised.
        if(!ConfigUtils.isDmmEnabled(applicationContext)){
            return;
        }
        try {
            DmmOlgId.initializeSDK(applicationContext,
                    ConfigUtils.getDmmAppId(applicationContext),
                    ConfigUtils.getDmmConsumerKey(applicationContext),
                    ConfigUtils.getDmmConsumerSecret(applicationContext),
                    ConfigUtils.getDmmClientId(applicationContext),
                    ConfigUtils.getDmmClientSecret(applicationContext),
                    null,
                    null,
                    null);
        } catch (DmmOlgIdInitializeException e) {
            // An initialisation failure is only logged, so app startup continues without DMM.
            Logger.logError(e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        onCreate(MpayOverseaApplication.this);
    }
}
