/*
 * Holds an SDK instance and, when run, calls isDarenUpdated on it and discards any result.
 */
package com.netease.ntunisdk.base;

final class DarenUpdateTask implements Runnable {

    final SdkBase sdk;

    DarenUpdateTask(SdkBase sdk) {
        this.sdk = sdk;
    }

    @Override
    public final void run() {
        sdk.isDarenUpdated();
    }
}
