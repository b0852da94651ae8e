/*
 * Passes the same leaderboard id to displayLeaderboard on each sdkInstMap entry, then on the base
 * SDK; an empty map leaves only the base call.
 */
package com.netease.ntunisdk.base;

final class DisplayLeaderboardTask implements Runnable {
    DisplayLeaderboardTask(SdkBase sdkBase, String s) {
        sdk = sdkBase;
        leaderboardId = s;
    }

    @Override
    public final void run() {
        for (String key : sdk.sdkInstMap.keySet()) {
            sdk.sdkInstMap.get(key).displayLeaderboard(leaderboardId);
        }
        sdk.displayLeaderboard(leaderboardId);
    }

    final SdkBase sdk;
    final String leaderboardId;
}
