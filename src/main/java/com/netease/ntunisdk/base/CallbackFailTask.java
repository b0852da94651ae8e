/*
 * Forwards one failure message to every SDK instance held in sdkInstMap, then to the base SdkBase
 * itself, all inside run().
 */
package com.netease.ntunisdk.base;

final class CallbackFailTask implements Runnable {
    CallbackFailTask(SdkBase sdkBase, String s) {
        sdk = sdkBase;
        message = s;
    }

    @Override
    public final void run() {
        for (String key : sdk.sdkInstMap.keySet()) {
            sdk.sdkInstMap.get(key).callbackFail(message);
        }
        sdk.callbackFail(message);
    }

    final SdkBase sdk;
    final String message;
}
