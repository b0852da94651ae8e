/*
 * Builds a small JSON object holding the device model and board platform for crash reports,
 * through one shared instance.
 */
package com.netease.androidcrashhandler.entity.di;

import android.os.Build;

import com.netease.androidcrashhandler.NTCrashHunterKit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device information; there is none until the kit has an app context.
 */
public class DiProxy {
    private static final DiProxy sInstance = new DiProxy();

    public static DiProxy getInstance() {
        return sInstance;
    }

    public JSONObject getDiInfoJson() throws JSONException {
        if (NTCrashHunterKit.sharedKit().getContext() == null) {
            return null;
        }
        // The cpu value is "" when the system property cannot be read, so the key is always
        // present.
        return new JSONObject().put("model", Build.MODEL).put("cpu", DiInfo.getRoBoardPlatform());
    }
}
