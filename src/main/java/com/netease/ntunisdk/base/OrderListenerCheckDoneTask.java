/*
 * Sends a checked order to orderCheckDone on the base SDK's orderListener; OrderCheckDoneTask uses
 * the separate orderCheckListener for the same call.
 */
package com.netease.ntunisdk.base;

final class OrderListenerCheckDoneTask implements Runnable {
    OrderListenerCheckDoneTask(SdkBase sdkBase, OrderInfo orderinfo) {
        sdk = sdkBase;
        orderInfo = orderinfo;
    }

    @Override
    public final void run() {
        sdk.orderListener.orderCheckDone(orderInfo);
    }

    final SdkBase sdk;
    final OrderInfo orderInfo;
}
