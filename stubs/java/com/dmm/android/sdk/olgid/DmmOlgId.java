// Stand-in for the DMM games SDK (not served by any registry): holds the app credentials it is
// initialised with; only the members this project calls.
package com.dmm.android.sdk.olgid;

import android.content.Context;
import android.text.TextUtils;

import com.dmm.android.sdk.olgid.error.DmmOlgIdInitializeException;

public class DmmOlgId {
    private static DmmOlgId instance;

    final String appId;
    final String clientId;

    private DmmOlgId(String appId, String clientId) {
        this.appId = appId;
        this.clientId = clientId;
    }

    public static void initializeSDK(Context context, String appId, String consumerKey, String consumerSecret,
                                     String clientId, String clientSecret, Object unused1, Object unused2,
                                     Object unused3) throws DmmOlgIdInitializeException {
        if (context == null || TextUtils.isEmpty(appId) || TextUtils.isEmpty(consumerKey)
                || TextUtils.isEmpty(consumerSecret) || TextUtils.isEmpty(clientId)
                || TextUtils.isEmpty(clientSecret)) {
            throw new DmmOlgIdInitializeException("missing DMM app credentials");
        }
        instance = new DmmOlgId(appId, clientId);
    }

    public static DmmOlgId getInstance() {
        return instance;
    }
}
