/*
 * Builds the JF_AIM_INFO property from the device time zone, then enriches it with fields from a
 * one-shot GET. JF_AIM_INFO is written twice: first with the time-zone data alone, so the property
 * is set even if the request fails. Then again with the response fields merged in.
 */
package com.netease.ntunisdk.base;

import android.text.TextUtils;

import com.netease.ntunisdk.base.utils.NetUtil;

import java.util.Iterator;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/******************************
 * 获取时区及 aim 信息, 保存到 JF_AIM_INFO
 *****************************/
final class FetchAimInfoTask implements Runnable
{
    final SdkBase sdk;

    FetchAimInfoTask(final SdkBase sdk) {
        this.sdk = sdk;
    }

    public final void run() {
        final JSONObject aimInfo = new JSONObject();
        try {
            final TimeZone timeZone = TimeZone.getDefault();
            // Short, non-daylight display name, trimmed to the bare offset; for example
            // "GMT+08:00" becomes "+0800".
            String displayName = timeZone.getDisplayName(false, 0);
            displayName = displayName.replace("GMT", "");
            displayName = displayName.replace("UTC", "");
            displayName = displayName.replace(":", "");
            aimInfo.put("tz", displayName);
            aimInfo.put("tzid", timeZone.getID());
        }
        catch (JSONException ex) {
            final String message = ex.getMessage();
            UniSdkUtils.d("UniSDK Base", "get timeZone exception:" + message);
        }
        this.sdk.setPropStr("JF_AIM_INFO", aimInfo.toString());
        // EB defaults to 0 here; only 1 selects the global endpoint.
        final String doGetOnce = NetUtil.doGetOnce((SdkMgr.getInst().getPropInt("EB", 0) == 1) ? "https://whoami.global.example/" : "https://whoami.cn.example/");
        // An empty or null response leaves the time-zone-only value in place.
        if (!TextUtils.isEmpty(doGetOnce)) {
            try {
                final JSONObject jsonObject = new JSONObject(doGetOnce);
                final Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    final String s = iterator.next();
                    // The key "ip", in any case, is stored as "aim"; every other key is copied as
                    // is and may overwrite tz or tzid.
                    if ("ip".equalsIgnoreCase(s)) {
                        aimInfo.put("aim", jsonObject.opt(s));
                    }
                    else {
                        aimInfo.put(s, jsonObject.opt(s));
                    }
                }
                // A parse failure skips this second write, leaving the first value.
                this.sdk.setPropStr("JF_AIM_INFO", aimInfo.toString());
            }
            catch (JSONException ex2) {
                final String message2 = ex2.getMessage();
                UniSdkUtils.d("UniSDK Base", "sauth aim info exception:" + message2);
            }
        }
    }
}
