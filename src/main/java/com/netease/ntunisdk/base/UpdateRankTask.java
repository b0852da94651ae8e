/*
 * Passes a rank key and score to updateRank on every SDK in sdkInstMap and then on the login SDK,
 * so each instance receives the same pair.
 */
package com.netease.ntunisdk.base;

final class UpdateRankTask implements Runnable {

    final SdkBase sdk;
    final String rankKey;
    final double score;

    UpdateRankTask(SdkBase sdk, String rankKey, double score) {
        this.sdk = sdk;
        this.rankKey = rankKey;
        this.score = score;
    }

    @Override
    public final void run() {
        for (String key : sdk.sdkInstMap.keySet()) {
            sdk.sdkInstMap.get(key).updateRank(rankKey, score);
        }
        sdk.updateRank(rankKey, score);
    }
}
