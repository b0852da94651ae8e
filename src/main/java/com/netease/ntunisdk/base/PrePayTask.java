/*
 * Runnable wrapper that calls prePay on the held SDK instance when run.
 */
package com.netease.ntunisdk.base;

final class PrePayTask implements Runnable {

    final SdkBase sdk;

    PrePayTask(SdkBase sdk) {
        this.sdk = sdk;
    }

    @Override
    public final void run() {
        sdk.prePay();
    }
}
