/*
 * Runnable that makes the SdkBase's exit listener exit the app when run.
 */
package com.netease.ntunisdk.base;

final class ExitAppTask implements Runnable
{
    final SdkBase sdk;

    ExitAppTask(final SdkBase sdk) {
        this.sdk = sdk;
    }

    public final void run() {
        sdk.exitListener.exitApp();
    }
}
