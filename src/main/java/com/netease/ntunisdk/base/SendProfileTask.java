/*
 * Sends the same profile string and upload flag to sendProfile on every sdkInstMap instance, then
 * on the base SDK, which always runs last.
 */
package com.netease.ntunisdk.base;

final class SendProfileTask implements Runnable {
    SendProfileTask(SdkBase sdkBase, String s, boolean flag) {
        sdk = sdkBase;
        profileData = s;
        upload = flag;
    }

    @Override
    public final void run() {
        for (String key : sdk.sdkInstMap.keySet()) {
            sdk.sdkInstMap.get(key).sendProfile(profileData, upload);
        }
        sdk.sendProfile(profileData, upload);
    }

    final SdkBase sdk;
    final String profileData;
    final boolean upload;
}
