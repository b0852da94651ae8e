/*
 * Tells each sdkInstMap instance, then the base SDK, to flush its custom events when run.
 */
package com.netease.ntunisdk.base;

final class FlushCustomEventsTask implements Runnable {
    FlushCustomEventsTask(SdkBase sdkBase) {
        sdk = sdkBase;
    }

    @Override
    public final void run() {
        for (String key : sdk.sdkInstMap.keySet()) {
            sdk.sdkInstMap.get(key).flushCustomEvents();
        }
        sdk.flushCustomEvents();
    }

    final SdkBase sdk;
}
