/*
 * Runnable wrapper that calls showDaren on the held SDK instance.
 */
package com.netease.ntunisdk.base;

final class ShowDarenTask implements Runnable {

    final SdkBase sdk;

    ShowDarenTask(SdkBase sdk) {
        this.sdk = sdk;
    }

    @Override
    public final void run() {
        sdk.showDaren();
    }
}
