/*
 * Sends a SKU detail query to every SDK in sdkInstMap and then to the login SDK. Each one gets the
 * same product type and the same untyped list reference.
 */
package com.netease.ntunisdk.base;

import java.util.List;

final class QuerySkuDetailsTask implements Runnable {

    final SdkBase sdk;
    final String productType;
    final List skuList;

    QuerySkuDetailsTask(SdkBase sdk, String productType, List skuList) {
        this.sdk = sdk;
        this.productType = productType;
        this.skuList = skuList;
    }

    @Override
    public final void run() {
        for (String key : sdk.sdkInstMap.keySet()) {
            sdk.sdkInstMap.get(key).querySkuDetails(productType, skuList);
        }
        sdk.querySkuDetails(productType, skuList);
    }
}
