/*
 * Two callbacks take an OrderInfo; resetPayState takes only a product id.
 */
package com.netease.ntunisdk.base;

public interface OnOrderCheckListener {
    void orderCheckDone(OrderInfo orderInfo);
    void orderConsumeDone(OrderInfo orderInfo);
    void resetPayState(String productId);
}
