/*
 * Sends one quest-id array to displayQuests on each sdkInstMap instance and then on the base SDK.
 */
package com.netease.ntunisdk.base;

final class DisplayQuestsTask implements Runnable {
    DisplayQuestsTask(SdkBase sdkBase, int ids[]) {
        sdk = sdkBase;
        questIds = ids;
    }

    @Override
    public final void run() {
        for (String key : sdk.sdkInstMap.keySet()) {
            sdk.sdkInstMap.get(key).displayQuests(questIds);
        }
        sdk.displayQuests(questIds);
    }

    final SdkBase sdk;
    /**
     * The same array reference goes to every receiver, so a change one receiver makes to it is
     * seen by the later ones.
     */
    final int questIds[];
}
