/*
 * Runnable that sends a stored result code to logoutDone on the SdkBase's logout listener.
 */
package com.netease.ntunisdk.base;

final class LogoutDoneTask implements Runnable
{
    final SdkBase sdk;
    final int resultCode;

    LogoutDoneTask(final SdkBase sdk, final int resultCode) {
        this.sdk = sdk;
        this.resultCode = resultCode;
    }

    public final void run() {
        sdk.logoutListener.logoutDone(this.resultCode);
    }
}
