/*
 * Hosts a channel login for credential checks. onCreate reads the launch type and the ApiLoginData
 * parcel, builds the provider and starts its interactive login. It finishes the page before
 * passing the uid and token, or 204, to the callback. The other lifecycle methods forward to the
 * provider's ActivityResultListener, which the provider creates inside login, so results for its
 * screen reach the channel SDK only after onCreate has run.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.oversea.SyncApiAuthCallback;
import com.netease.mpay.oversea.provider.model.LoginChannel;
import com.netease.mpay.oversea.thirdapi.ApiLoginError;
import com.netease.mpay.oversea.thirdapi.LoginCallback;
import com.netease.mpay.oversea.thirdapi.ThirdPartyApi;
import com.netease.mpay.oversea.thirdapi.ThirdPartyApiFactory;

/**
 * Runs a channel's interactive login for a credentials request (ActivityLauncher launch type 31)
 * and hands the channel user to its SyncApiAuthCallback; a failed or cancelled login answers 204.
 */
public class ApiLoginPage extends BaseActivity {
    private ThirdPartyApi api;

    public ApiLoginPage(Activity activity) {
        super(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = activity.getIntent();
        TransmissionData.ApiLoginData data = (TransmissionData.ApiLoginData) intent.getBundleExtra("data").getParcelable("data");
        final SyncApiAuthCallback callback = data.getCallback();
        // A missing login_type reads as -1, which fromCode maps to TOKEN.
        api = ThirdPartyApiFactory.createApi(LoginChannel.fromCode(intent.getIntExtra("login_type", -1)));
        if (api == null) {
            // 205 here, not 204, marks a channel with no provider.
            callback.onFailure(205);
            activity.finish();
            return;
        }
        // initSdk runs before login; for LoginProvider subclasses that don't override it, it does
        // nothing.
        api.initSdk(activity);
        api.login(activity, false, new LoginCallback() {
            @Override
            public void onSuccess(String uid, String token) {
                activity.finish();
                callback.onSuccess(uid, token);
            }

            @Override
            public void onFailure(ApiLoginError error) {
                activity.finish();
                // The ApiLoginError is dropped: cancel and failure both become 204.
                callback.onFailure(204);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (api != null && api.getActivityResultListener() != null) {
            api.getActivityResultListener().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume() {
        if (api != null && api.getActivityResultListener() != null) {
            api.getActivityResultListener().onResume();
        }
    }

    @Override
    public boolean onBackPressed() {
        // false when there is no listener, so the host handles the back key itself.
        return api != null && api.getActivityResultListener() != null && api.getActivityResultListener().onBackPressed();
    }

    @Override
    public void onDestroy() {
        if (api != null && api.getActivityResultListener() != null) {
            api.getActivityResultListener().onDestroy();
        }
    }
}
