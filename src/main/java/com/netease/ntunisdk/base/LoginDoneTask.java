/*
 * When run, delivers a login result code to the SDK's loginListener after logging the code and the
 * id of the running thread.
 */
package com.netease.ntunisdk.base;

final class LoginDoneTask implements Runnable {

    final SdkBase sdk;
    final int code;

    LoginDoneTask(SdkBase sdk, int code) {
        this.sdk = sdk;
        this.code = code;
    }

    @Override
    public final void run() {
        UniSdkUtils.i("UniSDK Base", "runOnGLThread, loginDone: code=" + code + ", current thread=" + Thread.currentThread().getId());
        sdk.loginListener.loginDone(code);
    }
}
