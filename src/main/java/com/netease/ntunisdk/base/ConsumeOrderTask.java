/*
 * Routes an order's consume call to the SDK instance matching the order's channel. That is the
 * login SDK when the channel names are equal, else the instance in sdkInstMap under that channel,
 * else the login SDK again after a warning.
 */
package com.netease.ntunisdk.base;

final class ConsumeOrderTask implements Runnable {

    final SdkBase sdk;
    final OrderInfo orderInfo;

    ConsumeOrderTask(SdkBase sdk, OrderInfo orderInfo) {
        this.sdk = sdk;
        this.orderInfo = orderInfo;
    }

    @Override
    public final void run() {
        String orderChannel = orderInfo.getOrderChannel();
        if (orderChannel.equals(sdk.getChannel())) {
            sdk.consume(orderInfo);
            return;
        }
        SdkBase sdkbase = sdk.sdkInstMap.get(orderChannel);
        if (sdkbase != null) {
            sdkbase.consume(orderInfo);
            return;
        }
        UniSdkUtils.w("UniSDK Base", "orderChannel SdkBase is null, use login channel: " + sdk.getChannel());
        sdk.consume(orderInfo);
    }
}
