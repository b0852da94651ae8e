/*
 * Starts mobile verification with the captured type on every sdkInstMap instance, then on every
 * loginSdkInstMap instance, and finally on the base SDK.
 */
package com.netease.ntunisdk.base;

final class VerifyMobileTask implements Runnable {
    VerifyMobileTask(SdkBase sdkBase, int i) {
        sdk = sdkBase;
        verifyType = i;
    }

    @Override
    public final void run() {
        for (String key : sdk.sdkInstMap.keySet()) {
            sdk.sdkInstMap.get(key).verifyMobile(verifyType);
        }
        // Login instances sit in a separate map and get their own pass after sdkInstMap.
        for (String key : sdk.loginSdkInstMap.keySet()) {
            sdk.loginSdkInstMap.get(key).verifyMobile(verifyType);
        }
        sdk.verifyMobile(verifyType);
    }

    final SdkBase sdk;
    final int verifyType;
}
