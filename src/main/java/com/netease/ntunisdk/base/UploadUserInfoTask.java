/*
 * Calls upLoadUserInfo on each SDK in sdkInstMap first, and then on the login SDK itself.
 */
package com.netease.ntunisdk.base;

final class UploadUserInfoTask implements Runnable {

    final SdkBase sdk;

    UploadUserInfoTask(SdkBase sdk) {
        this.sdk = sdk;
    }

    @Override
    public final void run() {
        for (String key : sdk.sdkInstMap.keySet()) {
            sdk.sdkInstMap.get(key).upLoadUserInfo();
        }
        sdk.upLoadUserInfo();
    }
}
