/*
 * Runnable that delivers a JSON string to the SdkBase's extend-function listener, logging the
 * running thread id first.
 */
package com.netease.ntunisdk.base;

final class ExtendFuncCallTask implements Runnable
{
    final SdkBase sdk;
    final String json;

    ExtendFuncCallTask(final SdkBase sdk, final String json) {
        this.sdk = sdk;
        this.json = json;
    }

    public final void run() {
        UniSdkUtils.d2("UniSDK Base", "runOnGLThread, onExtendFuncCall: json=" + json + ", current thread=" + Thread.currentThread().getId());
        // The listener may be unset; then the JSON is logged and dropped.
        if (sdk.extendFuncListener != null) {
            sdk.extendFuncListener.onExtendFuncCall(json);
        }
    }
}
