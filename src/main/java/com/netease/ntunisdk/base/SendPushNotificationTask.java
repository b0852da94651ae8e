/*
 * Defers sendPushNotification on the base SDK with the message and raw recipient list captured at
 * construction; sdkInstMap entries are not called.
 */
package com.netease.ntunisdk.base;

import java.util.List;

final class SendPushNotificationTask implements Runnable {
    SendPushNotificationTask(SdkBase sdkBase, String s, List list) {
        sdk = sdkBase;
        message = s;
        recipients = list;
    }

    @Override
    public final void run() {
        sdk.sendPushNotification(message, recipients);
    }

    final SdkBase sdk;
    final String message;
    final List recipients;
}
