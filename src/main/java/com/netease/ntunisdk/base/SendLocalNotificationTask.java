/*
 * Defers sendLocalNotification with the captured message to the base SDK alone; instances in
 * sdkInstMap are skipped.
 */
package com.netease.ntunisdk.base;

final class SendLocalNotificationTask implements Runnable {
    SendLocalNotificationTask(SdkBase sdkBase, String s) {
        sdk = sdkBase;
        message = s;
    }

    @Override
    public final void run() {
        sdk.sendLocalNotification(message);
    }

    final SdkBase sdk;
    final String message;
}
