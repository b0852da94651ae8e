/*
 * Reads the queryorder HTTP reply and returns false only when its JSON code is 200; an empty
 * reply, any other code or a parse error returns true.
 */
package com.netease.ntunisdk.base;

import android.text.TextUtils;

import com.netease.ntunisdk.base.utils.HTTPCallback;

import org.json.JSONObject;

final class QueryOrderCallback implements HTTPCallback {
    QueryOrderCallback(SdkBase sdkBase) {
        sdk = sdkBase;
    }

    @Override
    public final boolean processResult(String result, String transParam) {
        UniSdkUtils.i("UniSDK Base", String.format("processResult result=%s, transParam=%s", result, transParam));
        if (TextUtils.isEmpty(result)) {
            return true;
        }
        try {
            JSONObject ret = new JSONObject(result);
            // optInt yields 0 when code is absent, so such a reply takes the failure path.
            int code = ret.optInt("code");
            if (200 == code) {
                UniSdkUtils.i("UniSDK Base", "/queryorder success");
                // With UNISDK_SERVER_MODE set to 1, a successful query also starts order
                // verification through SdkMgr.
                if (1 == SdkMgr.getInst().getPropInt("UNISDK_SERVER_MODE", 0)) {
                    SdkMgr.getInst().ntVerifyOrder();
                }
                return false;
            }
            UniSdkUtils.e("UniSDK Base", "/queryorder failed，code=" + code);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    final SdkBase sdk;
}
