package com.netease.ntunisdk.base;

import android.app.Application;
import android.content.Context;

/**
 * A channel's hooks into the app's Application; the Application calls them from its own
 * attachBaseContext and onCreate.
 */
public abstract class SdkApplication {
    protected final Context myCtx;

    public SdkApplication(Context ctx) {
        // Fixed for the instance's lifetime; hooks also receive a context of their own.
        myCtx = ctx;
    }

    public abstract String getChannel();

    /**
     * Does nothing by default; a channel overrides only the hooks it needs.
     */
    public void handleOnApplicationAttachBaseContext(Context ctx, Application application) {
    }

    public void handleOnApplicationOnCreate(Context ctx, Application application) {
    }
}
