/*
 * One callback, onQuestCompleted, receiving a quest id string.
 */
package com.netease.ntunisdk.base;

public interface OnQuestListener {
    void onQuestCompleted(String questId);
}
