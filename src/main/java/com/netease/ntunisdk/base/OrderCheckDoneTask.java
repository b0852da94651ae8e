/*
 * Reports a checked order to the base SDK's orderCheckListener, not its orderListener; the
 * listener must be set before run().
 */
package com.netease.ntunisdk.base;

final class OrderCheckDoneTask implements Runnable {
    OrderCheckDoneTask(SdkBase sdkBase, OrderInfo orderinfo) {
        sdk = sdkBase;
        orderInfo = orderinfo;
    }

    @Override
    public final void run() {
        sdk.orderCheckListener.orderCheckDone(orderInfo);
    }

    final SdkBase sdk;
    final OrderInfo orderInfo;
}
