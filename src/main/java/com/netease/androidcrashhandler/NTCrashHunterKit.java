package com.netease.androidcrashhandler;

import android.content.Context;

import com.netease.androidcrashhandler.entity.param.ParamsInfo;

import org.json.JSONException;

/**
 * Entry of the crash handler: holds the app context and the report parameters the game sets
 * (project, appkey, os_type, transid, channel, engine_version, res_version, and url, where
 * reports go).
 */
public class NTCrashHunterKit {
    private static final NTCrashHunterKit sKit = new NTCrashHunterKit();
    private final ParamsInfo mCurrentParamsInfo = new ParamsInfo();
    private Context mContext;

    public static NTCrashHunterKit sharedKit() {
        return sKit;
    }

    public void init(Context context) {
        // Keeps the application context, so this singleton never holds on to an Activity.
        mContext = context.getApplicationContext();
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * A later value for the same key replaces the earlier one. On a JSONException the param is not
     * set and only a stack trace is printed.
     */
    public void setParam(String key, String value) {
        try {
            mCurrentParamsInfo.getmParamsJson().put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ParamsInfo getmCurrentParamsInfo() {
        return mCurrentParamsInfo;
    }
}
