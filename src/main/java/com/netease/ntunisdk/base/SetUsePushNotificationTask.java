/*
 * Passes the captured enabled flag to setUsePushNotification on the base SDK only, when run
 * executes.
 */
package com.netease.ntunisdk.base;

final class SetUsePushNotificationTask implements Runnable {
    SetUsePushNotificationTask(SdkBase sdkBase, boolean flag) {
        sdk = sdkBase;
        enabled = flag;
    }

    @Override
    public final void run() {
        sdk.setUsePushNotification(enabled);
    }

    final SdkBase sdk;
    final boolean enabled;
}
