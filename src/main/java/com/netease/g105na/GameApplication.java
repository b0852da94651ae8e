/*
 * Creates the SDK's application object as soon as a base context is attached, and forwards both
 * attach and onCreate to it.
 */
package com.netease.g105na;

import android.app.Application;
import android.content.Context;

import com.netease.ntunisdk.ApplicationNeteaseGlobal;
import com.netease.ntunisdk.base.SdkApplication;

/**
 * The app's Application: hands its start to the SDK channel's application hooks.
 */
public class GameApplication extends Application {
    private SdkApplication sdkApplication;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Created here, not in onCreate, because attachBaseContext runs first and onCreate needs
        // the object.
        sdkApplication = new ApplicationNeteaseGlobal(base);
        sdkApplication.handleOnApplicationAttachBaseContext(base, this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sdkApplication.handleOnApplicationOnCreate(this, this);
    }
}
