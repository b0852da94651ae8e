/*
 * Runnable that tells the SdkBase's receive-message listener a notification was received.
 */
package com.netease.ntunisdk.base;

final class NotificationTask implements Runnable
{
    final SdkBase sdk;

    NotificationTask(final SdkBase sdk) {
        this.sdk = sdk;
    }

    public final void run() {
        sdk.receiveMsgListener.onReceivedNotification();
    }
}
