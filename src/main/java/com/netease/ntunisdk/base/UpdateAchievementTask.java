/*
 * Sends an achievement id and integer progress to updateAchievement on each instance in
 * sdkInstMap, then on the base SDK; the values are passed through unchecked.
 */
package com.netease.ntunisdk.base;

final class UpdateAchievementTask implements Runnable {
    UpdateAchievementTask(SdkBase sdkBase, String s, int i) {
        sdk = sdkBase;
        achievementId = s;
        progress = i;
    }

    @Override
    public final void run() {
        for (String key : sdk.sdkInstMap.keySet()) {
            sdk.sdkInstMap.get(key).updateAchievement(achievementId, progress);
        }
        sdk.updateAchievement(achievementId, progress);
    }

    final SdkBase sdk;
    final String achievementId;
    final int progress;
}
