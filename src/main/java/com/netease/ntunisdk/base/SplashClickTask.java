/*
 * Runnable that reports a splash click to the SdkBase's startup listener.
 */
package com.netease.ntunisdk.base;

final class SplashClickTask implements Runnable
{
    final SdkBase sdk;

    SplashClickTask(final SdkBase sdk) {
        this.sdk = sdk;
    }

    public final void run() {
        sdk.startupListener.onClickSplash();
    }
}
