/*
 * Runnable wrapper that calls doSdkRealNameRegister on the held SDK instance when run.
 */
package com.netease.ntunisdk.base;

final class RealNameRegisterTask implements Runnable {

    final SdkBase sdk;

    RealNameRegisterTask(SdkBase sdk) {
        this.sdk = sdk;
    }

    @Override
    public final void run() {
        sdk.doSdkRealNameRegister();
    }
}
