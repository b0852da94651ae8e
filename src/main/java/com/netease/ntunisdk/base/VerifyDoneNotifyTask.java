/*
 * Reports a verification result to the base SDK's verifyListener, choosing onSuccess or onFailure
 * by the success flag and passing the code and message to either.
 */
package com.netease.ntunisdk.base;

final class VerifyDoneNotifyTask implements Runnable {

    VerifyDoneNotifyTask(SdkBase sdkBase, boolean flag, int i, String s)
    {
        sdk = sdkBase;
        success = flag;
        code = i;
        message = s;
    }

    @Override
    public final void run() {
        // The thread id is logged so it shows which thread calls the listener.
        UniSdkUtils.i("UniSDK Base", (new StringBuilder("verifyDone, current thread=")).append(Thread.currentThread().getId()).toString());
        if(success) {
            sdk.verifyListener.onSuccess(code, message);
        } else {
            sdk.verifyListener.onFailure(code, message);
        }
    }


    final SdkBase sdk;
        final boolean success;
        final int code;
        final String message;
}
