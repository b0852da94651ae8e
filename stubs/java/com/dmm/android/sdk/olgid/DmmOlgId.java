// Stand-in for the DMM games SDK (not served by any registry): holds the app credentials it is
// initialised with and the DMM user logged in on this device; only the members this project calls.
// There is no DMM app here: login() opens its login screen (request code 975914), which a test or
// the example plays with signIn(userId) before the screen returns; the OLG id is made from the app
// and the user.
package com.dmm.android.sdk.olgid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dmm.android.sdk.olgid.error.DmmOlgIdInitializeException;

public class DmmOlgId {
    private static DmmOlgId instance;

    final String appId;
    final String clientId;
    private String user;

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

    /** The user logs in as userId on the DMM login screen that login() opened. */
    public void signIn(String userId) {
        user = userId;
    }

    public void logout() {
        user = null;
    }

    /** Opens the login screen; true as a screen is shown. */
    public boolean login(Activity activity) {
        activity.startActivityForResult(new Intent("com.dmm.olgid.LOGIN").putExtra("app_id", appId), 975914);
        return true;
    }

    public boolean registerProfile(Activity activity) {
        activity.startActivityForResult(new Intent("com.dmm.olgid.PROFILE").putExtra("app_id", appId), 374016);
        return true;
    }

    public void publishInternalSession(DmmOlgIdAccessTokenCallback callback) {
        if (user == null) {
            callback.onFailure(this, DmmOlgIdAccessTokenCallback.Kind.INTERNAL_SESSION,
                    DmmOlgIdAccessTokenCallback.ErrorKind.REQUIRE_LOGIN);
        } else {
            callback.onSuccess(this, DmmOlgIdAccessTokenCallback.Kind.INTERNAL_SESSION);
        }
    }

    public void getOlgId(DmmGetOlgIdCallback callback, String loginParam) {
        if (user == null) {
            callback.onFailure(this, DmmGetOlgIdProgress.CHECK_USER,
                    new DmmOlgIdResult(null, DmmOlgIdResult.ErrorKind.RequireLogin, 401));
        } else {
            callback.onSuccess(this, new DmmOlgIdResult("olg:" + appId + ":" + user, null, 0));
        }
    }
}
