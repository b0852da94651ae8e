/*
 * Ends a payment with a single result code for the game.
 */
package com.netease.mpay.oversea;

public interface PaymentCallback {
    void onPaymentFinish(int code);
}
