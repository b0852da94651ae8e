/*
 * Hands one order to the order listener of the callback's SdkBase as a Runnable, so
 * VerifyOrderCallback can post the delivery to the GL thread.
 */
package com.netease.ntunisdk.base;

final class OrderConsumeRunnable implements Runnable {
    final VerifyOrderCallback verifier;
    final OrderInfo info;

    OrderConsumeRunnable(VerifyOrderCallback verifier, OrderInfo info) {
        this.verifier = verifier;
        this.info = info;
    }

    @Override
    public final void run() {
        this.verifier.sdkBase.orderListener.orderConsumeDone(this.info);
    }
}
