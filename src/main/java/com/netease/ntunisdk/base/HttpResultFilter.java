/*
 * HTTP result callback for SdkBase requests.
 */
package com.netease.ntunisdk.base;

import android.text.TextUtils;

import com.netease.ntunisdk.base.utils.HTTPCallback;

final class HttpResultFilter implements HTTPCallback
{
    final SdkBase sdk;

    HttpResultFilter(final SdkBase sdk) {
        this.sdk = sdk;
    }

    /**
     * It returns true only for an empty or null result. Every non-empty result returns false,
     * whatever the transParam tag is. The listed tags ("DRPF", "DETECT", "SDC" and the two log-URL
     * tags) give the same false as an unknown tag.
     */
    public final boolean processResult(final String s, final String str) {
        UniSdkUtils.i("UniSDK Base", String.format("processResult result=%s, transParam=%s", s, str));
        if(TextUtils.isEmpty(s)) {
        	return true;
        }
        if("DRPF".equals(str)) {
        	return false;
        }
        if("DETECT".equals(str)) {
        	return false;
        }
        if("SDC".equals(str)) {
            return false;
        }
        if("JF_PAY_LOG_URL".equals(str)) {
            return false;
        }
        if("JF_CLIENT_LOG_URL".equals(str)) {
            return false;
        }
        return false;
    }
}
