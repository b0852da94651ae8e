// Stand-in for Google Play services (common: GoogleApiAvailability) in this project: the services
// stand-in is part of the app, so it is always there.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        // Always SUCCESS here, unlike the real device check.
        return ConnectionResult.SUCCESS;
    }
}
