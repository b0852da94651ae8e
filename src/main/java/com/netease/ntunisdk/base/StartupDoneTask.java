/*
 * Runnable that tells the SdkBase's startup listener that startup is done.
 */
package com.netease.ntunisdk.base;

final class StartupDoneTask implements Runnable
{
    final SdkBase sdk;

    StartupDoneTask(final SdkBase sdk) {
        this.sdk = sdk;
    }

    public final void run() {
        sdk.startupListener.startupDone();
    }
}
