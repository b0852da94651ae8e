/*
 * Removes one checked order ID from every sdkInstMap instance, then from the SdkBase itself.
 * startTime is only logged beside the running thread id.
 */
package com.netease.ntunisdk.base;

final class RemoveCheckedOrdersTask implements Runnable
{
    final SdkBase sdk;
    final long startTime;
    final String orderId;

    RemoveCheckedOrdersTask(final SdkBase sdk, final long startTime, final String orderId) {
        this.sdk = sdk;
        this.startTime = startTime;
        this.orderId = orderId;
    }

    public final void run() {
        UniSdkUtils.d("UniSDK Base", "cur thread:" + startTime + ",ui thread:" + Thread.currentThread().getId());
        // Only sdkInstMap instances are visited; loginSdkInstMap entries do not get this call.
        for (final String s : sdk.sdkInstMap.keySet()) {
            sdk.sdkInstMap.get(s).removeCheckedOrders(orderId);
        }
        sdk.removeCheckedOrders(orderId);
    }
}
