/*
 * Sends queryInventory4PromoCodes to every SDK in sdkInstMap first, then calls it on the login SDK
 * last.
 */
package com.netease.ntunisdk.base;

final class QueryPromoCodesTask implements Runnable {

    final SdkBase sdk;

    QueryPromoCodesTask(SdkBase sdk) {
        this.sdk = sdk;
    }

    @Override
    public final void run() {
        for (String key : sdk.sdkInstMap.keySet()) {
            sdk.sdkInstMap.get(key).queryInventory4PromoCodes();
        }
        sdk.queryInventory4PromoCodes();
    }
}
