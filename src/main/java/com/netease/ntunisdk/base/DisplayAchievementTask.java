/*
 * Asks every instance in sdkInstMap, then the base SDK, to show achievements; the base call always
 * comes last.
 */
package com.netease.ntunisdk.base;

final class DisplayAchievementTask implements Runnable {
    DisplayAchievementTask(SdkBase sdkBase) {
        sdk = sdkBase;
    }

    @Override
    public final void run() {
        for (String key : sdk.sdkInstMap.keySet()) {
            sdk.sdkInstMap.get(key).displayAchievement();
        }
        sdk.displayAchievement();
    }

    final SdkBase sdk;
}
