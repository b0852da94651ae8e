/*
 * Defers one call to cancelLocalNotification on the base SDK with the id captured at construction;
 * instances in sdkInstMap are not called.
 */
package com.netease.ntunisdk.base;

final class CancelLocalNotificationTask implements Runnable {
    CancelLocalNotificationTask(SdkBase sdkBase, int i) {
        sdk = sdkBase;
        notificationId = i;
    }

    @Override
    public final void run() {
        sdk.cancelLocalNotification(notificationId);
    }

    final SdkBase sdk;
    final int notificationId;
}
