/*
 * Runnable that calls onReceivedNotification on the SdkBase's receive-message listener.
 */
package com.netease.ntunisdk.base;

final class NotificationRetryTask implements Runnable
{
    final SdkBase sdk;

    NotificationRetryTask(final SdkBase sdk) {
        this.sdk = sdk;
    }

    public final void run() {
        sdk.receiveMsgListener.onReceivedNotification();
    }
}
