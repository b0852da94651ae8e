/*
 * When run, delivers a web login result code to the SDK's loginDoneListener after logging the code
 * and the running thread's id.
 */
package com.netease.ntunisdk.base;

final class WebLoginDoneTask implements Runnable {

    final SdkBase sdk;
    final int code;

    WebLoginDoneTask(SdkBase sdk, int code) {
        this.sdk = sdk;
        this.code = code;
    }

    @Override
    public final void run() {
        UniSdkUtils.i("UniSDK Base", "runOnGLThread, web loginDone: code=" + code + ", current thread=" + Thread.currentThread().getId());
        sdk.loginDoneListener.loginDone(code);
    }
}
