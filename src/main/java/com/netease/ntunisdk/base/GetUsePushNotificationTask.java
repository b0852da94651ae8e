/*
 * Defers getUsePushNotification to the base SDK only; sdkInstMap entries are not asked.
 */
package com.netease.ntunisdk.base;

final class GetUsePushNotificationTask implements Runnable {
    GetUsePushNotificationTask(SdkBase sdkBase) {
        sdk = sdkBase;
    }

    @Override
    public final void run() {
        sdk.getUsePushNotification();
    }

    final SdkBase sdk;
}
