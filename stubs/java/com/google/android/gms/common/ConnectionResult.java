// Stand-in for Google Play services (common: ConnectionResult) in this project: the error of a failed
// GoogleApiClient connect. Sign-in required (4) and resolution required (6) have a resolution, a
// screen started for result.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public class ConnectionResult {
    public static final int SUCCESS = 0;

    private final int mErrorCode;

    public ConnectionResult(int errorCode) {
        mErrorCode = errorCode;
    }

    public boolean isSuccess() {
        return mErrorCode == SUCCESS;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public boolean hasResolution() {
        // Fixed by error code here; Play services checks for a resolution PendingIntent.
        return mErrorCode == 4 || mErrorCode == 6;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (hasResolution()) {
            activity.startActivityForResult(new Intent("com.google.android.gms.common.RESOLVE_CONNECTION")
                    .putExtra("errorCode", mErrorCode), requestCode);
        }
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + mErrorCode + "}";
    }
}
