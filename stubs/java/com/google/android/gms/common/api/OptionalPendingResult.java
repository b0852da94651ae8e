// Stand-in for Google Play services (common api: OptionalPendingResult) in this project: a pending
// result that may be known already; here it always is, as the sign-in stand-in answers at once.
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public class OptionalPendingResult<R> extends PendingResult<R> {
    private final R mResult;

    public OptionalPendingResult(R result) {
        super(result);
        mResult = result;
    }

    public boolean isDone() {
        return true;
    }

    public R get() {
        return mResult;
    }

    /**
     * The timeout is ignored, as the result is already known.
     */
    public void setResultCallback(ResultCallback<? super R> callback, long time, TimeUnit unit) {
        setResultCallback(callback);
    }
}
