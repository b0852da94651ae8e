/*
 * Picks which SDK instance performs a share. Each plugin in sdkInstMap is asked for a special
 * share channel, then each one in loginSdkInstMap, and the first non-empty answer names the
 * instance that shares. Without one, the listed share channel numbers go to the ngshare plugin
 * when it is present. Other cases go to ngshare_compat if it is present, else to the SDK itself.
 */
package com.netease.ntunisdk.base;

import android.text.TextUtils;

import java.util.Iterator;

final class ShareTask implements Runnable {

    final SdkBase sdk;
    final ShareInfo shareInfo;

    ShareTask(SdkBase sdk, ShareInfo shareInfo) {
        this.sdk = sdk;
        this.shareInfo = shareInfo;
    }

    @Override
    public final void run() {
        String specialChannel = "";
        Iterator<String> sdkInstMapIterator = sdk.sdkInstMap.keySet().iterator();
        while (sdkInstMapIterator.hasNext()) {
            // specialChannel is overwritten on each step, so after the loop it holds the first
            // non-empty answer or the last empty one.
            specialChannel = sdk.sdkInstMap.get(sdkInstMapIterator.next()).specialShareChannel(shareInfo);
            if (!TextUtils.isEmpty(specialChannel)) {
                break;
            }
        }
        if (TextUtils.isEmpty(specialChannel)) {
            Iterator<SdkBase> loginSdkInstMapIterator = sdk.loginSdkInstMap.values().iterator();
            while (loginSdkInstMapIterator.hasNext()) {
                specialChannel = loginSdkInstMapIterator.next().specialShareChannel(shareInfo);
                if (!TextUtils.isEmpty(specialChannel)) {
                    break;
                }
            }
        }
        if (TextUtils.isEmpty(specialChannel)) {
            int platform = shareInfo.getShareChannel();
            UniSdkUtils.d("UniSDK Base", "ntShare platform:" + platform);
            // For example, platform 105 with an ngshare plugin present goes to ngshare, while
            // platform 107 skips to the ngshare_compat check.
            if (sdk.sdkInstMap.isEmpty() || !sdk.sdkInstMap.containsKey("ngshare") || (100 != platform && 117 != platform && 105 != platform && 106 != platform && 101 != platform && 102 != platform && 118 != platform && 103 != platform && 104 != platform)) {
                if (sdk.sdkInstMap.isEmpty() || !sdk.sdkInstMap.containsKey("ngshare_compat")) {
                    sdk.share(shareInfo);
                } else {
                    sdk.sdkInstMap.get("ngshare_compat").share(shareInfo);
                }
            } else {
                UniSdkUtils.d("UniSDK Base", "call ngshare");
                sdk.sdkInstMap.get("ngshare").share(shareInfo);
            }
        } else if (sdk.sdkInstMap.containsKey(specialChannel)) {
            sdk.sdkInstMap.get(specialChannel).share(shareInfo);
        } else if (sdk.loginSdkInstMap.containsKey(specialChannel)) {
            sdk.loginSdkInstMap.get(specialChannel).share(shareInfo);
        }
    }
}
