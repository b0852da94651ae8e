/*
 * Logs every LocationListener callback at debug level under the UniSdkUtils tag and does nothing
 * else, so registering it only traces location updates and provider changes.
 */
package com.netease.ntunisdk.base;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class LocationLogListener implements LocationListener {
    @Override
    public final void onLocationChanged(Location location) {
        UniSdkUtils.d("UniSDK UniSdkUtils", "onLocationChanged: " + location);
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
        // The extras bundle is not logged, only the provider name and the numeric status.
        UniSdkUtils.d("UniSDK UniSdkUtils", "onStatusChanged: " + provider + "/" + status);
    }

    @Override
    public final void onProviderEnabled(String provider) {
        UniSdkUtils.d("UniSDK UniSdkUtils", "onProviderEnabled: " + provider);
    }

    @Override
    public final void onProviderDisabled(String provider) {
        UniSdkUtils.d("UniSDK UniSdkUtils", "onProviderDisabled: " + provider);
    }
}
