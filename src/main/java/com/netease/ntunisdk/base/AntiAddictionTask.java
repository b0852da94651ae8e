/*
 * Holds an SDK instance and an info string, and when run passes that string to antiAddiction on
 * the instance.
 */
package com.netease.ntunisdk.base;

final class AntiAddictionTask implements Runnable {

    final SdkBase sdk;
    final String info;

    AntiAddictionTask(SdkBase sdk, String info) {
        this.sdk = sdk;
        this.info = info;
    }

    @Override
    public final void run() {
        sdk.antiAddiction(info);
    }
}
