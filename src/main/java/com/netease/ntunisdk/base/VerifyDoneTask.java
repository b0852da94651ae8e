/*
 * Delivers a verification outcome to sdk.verifyListener: true calls onSuccess and false calls
 * onFailure, each with the same code and message, as VerifyDoneNotifyTask does.
 */
package com.netease.ntunisdk.base;

final class VerifyDoneTask implements Runnable {
    VerifyDoneTask(SdkBase sdkBase, boolean flag, int i, String s) {
        sdk = sdkBase;
        success = flag;
        code = i;
        message = s;
    }

    @Override
    public final void run() {
        // The log records which thread runs the listener callback.
        UniSdkUtils.i("UniSDK Base", (new StringBuilder("verifyDone, current thread=")).append(Thread.currentThread().getId()).toString());
        if(success)
            sdk.verifyListener.onSuccess(code, message);
        else
            sdk.verifyListener.onFailure(code, message);
    }

    final SdkBase sdk;
    final boolean success;
    final int code;
    final String message;
}
