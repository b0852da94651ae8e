package com.netease.mpay.oversea.base.result;

import com.netease.mpay.oversea.common.ApiResult;

/**
 * Outcome of a task's run: the data on success, else the error code and result.
 */
public class TaskResult {
    public final boolean success;
    public final Object data;
    public final int code;
    public final ApiResult error;

    /**
     * On success code is 0 and error is null. Use success to tell the cases apart, since a failure
     * may also carry code 0.
     */
    public TaskResult(Object data) {
        this.success = true;
        this.data = data;
        this.code = 0;
        this.error = null;
    }

    public TaskResult(int code, ApiResult error) {
        this.success = false;
        // On failure data is always null; error is whatever the caller passed, possibly null.
        this.data = null;
        this.code = code;
        this.error = error;
    }
}
