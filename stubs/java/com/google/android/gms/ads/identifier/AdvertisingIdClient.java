// Stand-in for Google Play services (ads identifier: AdvertisingIdClient) in this project: the device's
// advertising id is a random UUID made at the first lookup and kept for the process; the lookup may not
// run on the main thread, as with the real client.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.os.Looper;

import java.util.UUID;

public class AdvertisingIdClient {
    private static String sDeviceId;

    public static synchronized Info getAdvertisingIdInfo(Context context) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
        }
        if (sDeviceId == null) {
            // Unlike Play services, the id is new in each process and not kept across restarts.
            sDeviceId = UUID.randomUUID().toString();
        }
        return new Info(sDeviceId);
    }

    public static final class Info {
        private final String mId;

        Info(String id) {
            mId = id;
        }

        public String getId() {
            return mId;
        }
    }
}
