/*
 * Requests announcement info from every sdkInstMap instance first and from the base SDK last, with
 * no arguments passed.
 */
package com.netease.ntunisdk.base;

final class GetAnnouncementInfoTask implements Runnable {
    GetAnnouncementInfoTask(SdkBase sdkBase) {
        sdk = sdkBase;
    }

    @Override
    public final void run() {
        for (String key : sdk.sdkInstMap.keySet()) {
            sdk.sdkInstMap.get(key).getAnnouncementInfo();
        }
        sdk.getAnnouncementInfo();
    }

    final SdkBase sdk;
}
