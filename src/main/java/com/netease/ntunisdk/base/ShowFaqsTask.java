/*
 * Calls showFAQs on every instance in sdkInstMap, then on the base SDK, when run.
 */
package com.netease.ntunisdk.base;

final class ShowFaqsTask implements Runnable {
    ShowFaqsTask(SdkBase sdkBase) {
        sdk = sdkBase;
    }

    @Override
    public final void run() {
        for (String key : sdk.sdkInstMap.keySet()) {
            sdk.sdkInstMap.get(key).showFAQs();
        }
        sdk.showFAQs();
    }

    final SdkBase sdk;
}
