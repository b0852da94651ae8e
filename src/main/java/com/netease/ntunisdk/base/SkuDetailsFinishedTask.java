/*
 * When run, delivers a SKU details list unchanged to the SDK's querySkuDetailsListener.
 */
package com.netease.ntunisdk.base;

import java.util.List;

final class SkuDetailsFinishedTask implements Runnable {

    final SdkBase sdk;
    final List skuDetails;

    SkuDetailsFinishedTask(SdkBase sdk, List skuDetails) {
        this.sdk = sdk;
        this.skuDetails = skuDetails;
    }

    @Override
    public final void run() {
        sdk.querySkuDetailsListener.querySkuDetailsFinished(skuDetails);
    }
}
