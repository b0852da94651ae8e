/*
 * Rank and achievement callbacks; queryRankFinished is delivered by GL-thread or UI-thread tasks.
 */
package com.netease.ntunisdk.base;

import java.util.List;

public interface QueryRankListener {
    void queryRankFinished(List<AccountInfo> rankList);
    void updateRankFinished(boolean inUiThread);
    void updateAchievementFinished(boolean inUiThread);
}
