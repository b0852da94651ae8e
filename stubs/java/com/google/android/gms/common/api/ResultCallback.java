// Stand-in for Google Play services (common api: ResultCallback) in this project.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
