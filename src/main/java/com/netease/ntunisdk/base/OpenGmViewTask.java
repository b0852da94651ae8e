/*
 * Runnable wrapper that calls openGmView on the held SDK instance.
 */
package com.netease.ntunisdk.base;

final class OpenGmViewTask implements Runnable {

    final SdkBase sdk;

    OpenGmViewTask(SdkBase sdk) {
        this.sdk = sdk;
    }

    @Override
    public final void run() {
        sdk.openGmView();
    }
}
