/*
 * Forwards one success message to every SDK instance in sdkInstMap first and to the base SdkBase
 * last, when run() executes.
 */
package com.netease.ntunisdk.base;

final class CallbackSuccessTask implements Runnable {
    CallbackSuccessTask(SdkBase sdkBase, String s) {
        sdk = sdkBase;
        message = s;
    }

    @Override
    public final void run() {
        for (String key : sdk.sdkInstMap.keySet()) {
            sdk.sdkInstMap.get(key).callbackSuccess(message);
        }
        sdk.callbackSuccess(message);
    }

    final SdkBase sdk;
    final String message;
}
