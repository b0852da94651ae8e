/*
 * Chains SDK initialization steps. A code of 0 or 2 moves on to initSdkAt with retryCount plus
 * one, while any other code stops the chain and reports 1 to the outer listener.
 */
package com.netease.ntunisdk.base;

final class InitRetryListener implements OnFinishInitListener {

    final SdkBase sdk;
    final int retryCount;
    final OnFinishInitListener listener;

    InitRetryListener(SdkBase sdk, int retryCount, OnFinishInitListener listener) {
        this.sdk = sdk;
        this.retryCount = retryCount;
        this.listener = listener;
    }

    @Override
    public final void finishInit(int code) {
        UniSdkUtils.d("UniSDK Base", " ntInit code: " + code);
        if (code != 0 && code != 2) {
            listener.finishInit(1);
        } else {
            // continue with the next init step
            sdk.initSdkAt(retryCount + 1, listener);
        }
    }
}
