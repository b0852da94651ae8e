// Stand-in for the Facebook SDK (CurrentAccessTokenExpirationBroadcastReceiver) in this project: the
// token-expiry alarm's receiver; an expired token already reads as expired, so it has nothing to do.
package com.facebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CurrentAccessTokenExpirationBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
