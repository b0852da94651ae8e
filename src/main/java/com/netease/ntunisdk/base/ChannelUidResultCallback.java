/*
 * Handles the HTTP reply of a channel uid lookup. On the UI thread of the SDK's activity it parses
 * the JSON, copies uid, token and session fields into SdkMgr properties, and ends login through
 * notifyLoginDone. A code field of 200 ends login with the request code given at construction. An
 * empty body, any other code or a parsing failure ends it with 10. If the SDK has no context,
 * nothing is posted and this callback never reports a login outcome.
 */
package com.netease.ntunisdk.base;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;

import com.netease.ntunisdk.base.utils.HTTPCallback;

import org.json.JSONObject;

final class ChannelUidResultCallback implements HTTPCallback {

    /**
     * Login result code passed to notifyLoginDone only when the reply carries code 200.
     */
    final int requestCode;
    final SdkBase sdk;

    ChannelUidResultCallback(SdkBase sdk, int requestCode) {
        this.sdk = sdk;
        this.requestCode = requestCode;
    }

    @Override
    public final boolean processResult(final String result, String etc) {
        // Without a context there is no activity to post to, so the reply is dropped and no login
        // outcome is sent from here.
        if (sdk.myCtx != null) {
            // The cast needs myCtx to be an Activity so that runOnUiThread is available.
            Activity act = (Activity) sdk.myCtx;
            act.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    UniSdkUtils.d("UniSDK Base", "handleChannelSdkUid result:" + result);
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject channelSdkUidJSON = new JSONObject(result);
                            if (200 == channelSdkUidJSON.optInt("code")) {
                                String uid = channelSdkUidJSON.optString("sdkuid");
                                if (!TextUtils.isEmpty(uid)) {
                                    // Each property is written only when its value is non-empty,
                                    // so a missing field leaves the earlier value in place.
                                    SdkMgr.getInst().setPropStr("UIN", uid);
                                }
                                String jf_token = channelSdkUidJSON.optString("gas_token");
                                if (!TextUtils.isEmpty(jf_token)) {
                                    SdkMgr.getInst().setPropStr("UNISDK_JF_GAS_TOKEN", jf_token);
                                }
                                String unisdkLoginJsonBase64Data = channelSdkUidJSON.optString("unisdk_login_json");
                                if (!TextUtils.isEmpty(unisdkLoginJsonBase64Data)) {
                                    // The login JSON arrives Base64 encoded (flag 0 is
                                    // Base64.DEFAULT) and is decoded as UTF-8. The raw text goes
                                    // to channelSpecialParams before it is parsed here.
                                    String unisdkLoginJsonData = new String(Base64.decode(unisdkLoginJsonBase64Data, 0), "UTF-8");
                                    sdk.channelSpecialParams(unisdkLoginJsonData);
                                    JSONObject unisdkLoginJson = new JSONObject(unisdkLoginJsonData);
                                    String access_token = unisdkLoginJson.optString("access_token");
                                    String expires_in = unisdkLoginJson.optString("expires_in");
                                    String refresh_token = unisdkLoginJson.optString("refresh_token");
                                    // Tokens are masked as *** in the log, while expires_in is
                                    // logged as is.
                                    UniSdkUtils.d("UniSDK Base", "access_token = " + (TextUtils.isEmpty(access_token) ? "" : "***") + ", expires_in = " + expires_in + ", refresh_token=" + (TextUtils.isEmpty(refresh_token) ? "" : "***"));
                                    if (!TextUtils.isEmpty(access_token)) {
                                        SdkMgr.getInst().setPropStr("SESSION", access_token);
                                    }
                                    if (!TextUtils.isEmpty(expires_in)) {
                                        SdkMgr.getInst().setPropStr("TIMESTAMP", expires_in);
                                    }
                                    if (!TextUtils.isEmpty(refresh_token)) {
                                        SdkMgr.getInst().setPropStr("REFRESH_TOKEN", refresh_token);
                                    }
                                }
                                // The success path returns here so that the fallback
                                // notifyLoginDone(10) below is not reached as well.
                                sdk.notifyLoginDone(requestCode);
                                return;
                            }
                            sdk.notifyLoginDone(10);
                            return;
                        } catch (Exception e) {
                            UniSdkUtils.d("UniSDK Base", "channelSpecialParams exception:" + e.getMessage());
                        }
                    }
                    sdk.notifyLoginDone(10);
                }
            });
        }
        // Returns false in every case; the reply itself is handled later on the UI thread.
        return false;
    }
}
