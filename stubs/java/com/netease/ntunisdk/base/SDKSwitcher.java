// Stand-in for the SDK switch service module (a server-side switch list that is not part of this
// project): the switches come from the app's own setting SDK_SWITCHER, a JSON object of booleans.
package com.netease.ntunisdk.base;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKSwitcher {
    public interface ParseDoneCallback {
        void onResult(HashMap<String, Boolean> map);
    }

    private static final SDKSwitcher INSTANCE = new SDKSwitcher();
    private final HashMap<String, Boolean> switcherMap = new HashMap<String, Boolean>();

    public static SDKSwitcher getInstance() {
        return INSTANCE;
    }

    public void start(ParseDoneCallback callback) {
        switcherMap.clear();
        String config = SdkMgr.getInst().getPropStr("SDK_SWITCHER");
        if (!TextUtils.isEmpty(config)) {
            try {
                JSONObject json = new JSONObject(config);
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    switcherMap.put(key, json.optBoolean(key));
                }
            } catch (JSONException e) {
                UniSdkUtils.e("UniSDK SDKSwitcher", "bad SDK_SWITCHER: " + e);
            }
        }
        callback.onResult(switcherMap);
    }

    public HashMap getSDKSwitcherMap() {
        return switcherMap;
    }
}
