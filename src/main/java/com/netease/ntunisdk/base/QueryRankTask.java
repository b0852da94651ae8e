/*
 * Passes the same QueryRankInfo to queryRank on every SDK in sdkInstMap and then on the login SDK,
 * one call per instance.
 */
package com.netease.ntunisdk.base;

final class QueryRankTask implements Runnable {

    final SdkBase sdk;
    final QueryRankInfo rankInfo;

    QueryRankTask(SdkBase sdk, QueryRankInfo rankInfo) {
        this.sdk = sdk;
        this.rankInfo = rankInfo;
    }

    @Override
    public final void run() {
        for (String key : sdk.sdkInstMap.keySet()) {
            sdk.sdkInstMap.get(key).queryRank(rankInfo);
        }
        sdk.queryRank(rankInfo);
    }
}
