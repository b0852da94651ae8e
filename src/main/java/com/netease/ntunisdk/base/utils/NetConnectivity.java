/*
 * Turns the device's active network into a short lowercase label that callers can compare as text.
 * Every failure, whether the service is missing or a call throws, ends in a label instead of an
 * exception.
 */
package com.netease.ntunisdk.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/** Names the active network: "wifi", "2g"/"3g"/"4g"/"5g", "ethernet", "none" or "unknown". */
public class NetConnectivity {

    public static String getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing connectivity service is handled like having no active network.
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // A network that exists but is still connecting or has dropped also counts as "none".
            if (info == null || !info.isConnected()) return "none";
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    return "wifi";
                case ConnectivityManager.TYPE_ETHERNET:
                    return "ethernet";
                case ConnectivityManager.TYPE_MOBILE:
                    // Any mobile subtype not listed here, including an unknown one, falls through
                    // to "3g".
                    switch (info.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            return "2g";
                        case TelephonyManager.NETWORK_TYPE_LTE:
                        case TelephonyManager.NETWORK_TYPE_IWLAN:
                            return "4g";
                        case TelephonyManager.NETWORK_TYPE_NR:
                            return "5g";
                        default:
                            return "3g";
                    }
                default:
                    // Other network types, such as Bluetooth, use the platform's type name
                    // lowercased in the default locale.
                    return info.getTypeName().toLowerCase();
            }
        } catch (Exception e) {
            // This covers errors such as a SecurityException when the app lacks permission to read
            // the network state.
            return "unknown";
        }
    }
}
