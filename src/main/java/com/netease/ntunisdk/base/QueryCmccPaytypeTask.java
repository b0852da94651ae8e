/*
 * Resolves sdk.cmccChannel from a remote lookup when CMCC_PAYTYPE_URL is set, and otherwise from a
 * value cached in the UNISDK shared preferences. A successful reply replaces the field and is
 * written back to that cache, so later runs without a usable reply reuse it. When nothing is
 * cached, the field's current value serves as the default.
 */
package com.netease.ntunisdk.base;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.ntunisdk.base.utils.NetUtil;
import com.netease.ntunisdk.base.utils.WgetDoneCallback;

import org.json.JSONException;
import org.json.JSONObject;

final class QueryCmccPaytypeTask implements Runnable {
    QueryCmccPaytypeTask(SdkBase sdkBase) {
        sdk = sdkBase;
    }

    @Override
    public final void run() {
        String gameId = sdk.getPropStr("JF_GAMEID");
        String gameVersion = sdk.getPropStr("GAME_VERSION");
        String deriveChannel = sdk.getPropStr("DERIVE_CHANNEL");
        String cmccUrl = sdk.getPropStr("CMCC_PAYTYPE_URL");
        // Mode 0 is Context.MODE_PRIVATE; prefs is final so the asynchronous callback below can
        // read and write it.
        final SharedPreferences prefs = sdk.myCtx.getSharedPreferences("UNISDK", 0);
        if(TextUtils.isEmpty(cmccUrl))
        {
            UniSdkUtils.e("UniSDK Base", "CMCC_PAYTYPE_URL is null");
            sdk.cmccChannel = prefs.getString("CMCC_PAYTYPE", sdk.cmccChannel);
            UniSdkUtils.d("UniSDK Base", (new StringBuilder("cmcc_paytype:")).append(sdk.cmccChannel).toString());
        } else
        {
            // The query is gameTag, gameVersion and channelTag: game g1, version 1.0 and channel c
            // give ?gameTag=g1&gameVersion=1.0&channelTag=c, with no URL encoding.
            String url = String.format((new StringBuilder()).append(cmccUrl).append("?gameTag=%s&gameVersion=%s&channelTag=%s").toString(), new Object[] {
                gameId, gameVersion, deriveChannel
            });
            UniSdkUtils.d("UniSDK Base", url);
            NetUtil.wget(url, new WgetDoneCallback() {
                @Override
                public final void ProcessResult(String result) {
                    try {
                        if(!TextUtils.isEmpty(result))
                        {
                            JSONObject resultObj = new JSONObject(result);
                            // Only code S_OK takes the data field; a missing code or data key
                            // throws JSONException, which lands in the catch and leaves
                            // cmccChannel as it was.
                            if("S_OK".equals(resultObj.getString("code")))
                            {
                                sdk.cmccChannel = resultObj.getString("data");
                                SharedPreferences.Editor edit = prefs.edit();
                                edit.putString("CMCC_PAYTYPE", sdk.cmccChannel);
                                // commit() writes the cache synchronously on the callback's
                                // thread.
                                edit.commit();
                            } else
                            {
                                sdk.cmccChannel = prefs.getString("CMCC_PAYTYPE", sdk.cmccChannel);
                            }
                        } else
                        {
                            sdk.cmccChannel = prefs.getString("CMCC_PAYTYPE", sdk.cmccChannel);
                        }
                        UniSdkUtils.d("UniSDK Base", (new StringBuilder("cmcc_paytype:")).append(sdk.cmccChannel).toString());
                    }
                    catch(JSONException e) {
                        e.printStackTrace();
                        UniSdkUtils.e("UniSDK Base", "queryCmccPaytype parse json error");
                    }
                }

            });
        }

    }

    final SdkBase sdk;
}
