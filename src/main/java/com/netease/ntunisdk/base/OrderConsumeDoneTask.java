/*
 * Reports a consumed order through orderConsumeDone on the base SDK's orderListener, which must be
 * non-null when run() executes.
 */
package com.netease.ntunisdk.base;

final class OrderConsumeDoneTask implements Runnable {
    OrderConsumeDoneTask(SdkBase sdkBase, OrderInfo orderinfo) {
        sdk = sdkBase;
        orderInfo = orderinfo;
    }

    @Override
    public final void run() {
        sdk.orderListener.orderConsumeDone(orderInfo);
    }

    final SdkBase sdk;
    final OrderInfo orderInfo;
}
