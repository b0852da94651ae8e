/*
 * Runnable that tells the SdkBase's exit listener that opening the exit view failed.
 */
package com.netease.ntunisdk.base;

final class ExitViewFailedTask implements Runnable
{
    final SdkBase sdk;

    ExitViewFailedTask(final SdkBase sdk) {
        this.sdk = sdk;
    }

    public final void run() {
        sdk.exitListener.onOpenExitViewFailed();
    }
}
