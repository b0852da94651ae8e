package com.netease.mpay.oversea.common.task;

/**
 * What a task was started with: its key (session or account id, may be null).
 */
public class TaskParams {
    /**
     * Final, so it never changes once the task has it.
     */
    public final String key;

    public TaskParams(String key) {
        this.key = key;
    }
}
