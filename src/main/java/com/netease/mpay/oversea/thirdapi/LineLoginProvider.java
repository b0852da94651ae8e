/*
 * Signs in through the LINE SDK and passes the LINE user id and access token to the SDK login
 * callback. A silent login reads the stored session from a LineApiClient. An interactive login
 * installs an activity-result listener and starts LINE's login screen under request code 91, whose
 * result becomes a success or a failure. Success needs a non-empty access token, and every failure
 * is a plain LOGIN_FAILED with no detail code. buildParams sends the token as access_token.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.netease.mpay.oversea.base.request.AuthCodeParam;
import com.netease.mpay.oversea.base.request.LoginParam;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.config.ConfigUtils;
import com.netease.mpay.oversea.provider.model.LoginChannel;
import com.netease.mpay.oversea.ui.ActivityResultListener;

import java.util.ArrayList;

import javax.annotation.Nullable;

public class LineLoginProvider extends LoginProvider {
    /**
     * No detail code is attached, so every LINE failure looks the same to the caller.
     */
    private void notifyFailure(@Nullable LoginCallback callback) {

        ApiLoginDispatcher.notifyFailure(
                new ApiLoginError(
                        ApiLoginError.ApiLoginErrorCode.LOGIN_FAILED
                ), callback
        );
    }

    /**
     * A null or empty token is reported as a failure rather than a success.
     */
    private void notifySuccess(String uid, String accessToken, LoginCallback callback) {
        if (!TextUtils.isEmpty(accessToken)) {
            ApiLoginDispatcher.notifySuccess(uid, accessToken, callback);
        } else {
            notifyFailure(callback);
        }
    }

    @Override
    public ArrayList<LoginParam> buildParams(String uid, String accessToken) {
        ArrayList<LoginParam> loginParams = new ArrayList<LoginParam>();
        if (accessToken != null)
            loginParams.add(new AuthCodeParam("access_token", accessToken));
        return loginParams;
    }

    @Override
    public void logout() {

    }

    /**
     * Reads the profile for the uid, which stays null when missing, and then the current access
     * token. Any exception, such as a null token response, falls through to failure. It reports
     * through notifySuccess, so an empty token also fails.
     */
    public void loginSilently(Activity activity, @Nullable LoginCallback callback) {
        LineApiClient lineApiClient = new LineApiClientBuilder(activity.getApplicationContext(), ConfigUtils.getLineChannelId(activity)).build();
        if (lineApiClient != null) {
            String uid = null;
            try {
                if (lineApiClient.getProfile() != null && lineApiClient.getProfile().getResponseData() != null) {
                    uid = lineApiClient.getProfile().getResponseData().getUserId();
                }
                String accessToken = lineApiClient.getCurrentAccessToken().getResponseData().getAccessToken();
                notifySuccess(uid, accessToken, callback);
                return;
            } catch (Exception e) {

            }
        }
        notifyFailure(callback);
    }

    @Override
    public void login(Activity activity, boolean silentLogin, LoginCallback callback) {
        // Unlike loginSilently, this path calls the callback directly instead of going through
        // ApiLoginDispatcher, and it skips a null callback.
        if (silentLogin) {
            LineApiClient lineApiClient = new LineApiClientBuilder(activity.getApplicationContext(), ConfigUtils.getLineChannelId(activity)).build();
            String uid = null;
            try {
                if (lineApiClient.getProfile() != null && lineApiClient.getProfile().getResponseData() != null) {
                    uid = lineApiClient.getProfile().getResponseData().getUserId();
                }
                // A missing token response throws here and is caught below, so the silent login
                // ends in failure.
                String accessToken = lineApiClient.getCurrentAccessToken().getResponseData().getAccessToken();
                if (!TextUtils.isEmpty(accessToken)) {
                    Logger.log("QA", "uid=" + uid);
                    if (callback != null) {
                        callback.onSuccess(uid, accessToken);
                    }
                    return;
                }
            } catch (Exception e) {

            }
            // No stored session: a silent login ends here.
            notifyFailure(callback);
            return;
        }

        // Only request code 91 is handled; other request codes are ignored.
        ActivityResultListener listener = new ActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (requestCode == 91) {
                    LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
                    switch (result.getResponseCode()) {
                        case SUCCESS:
                            // There is no break after this try, so if reading the credential
                            // throws, control falls into default and reports a failure.
                            try {
                                String accessToken = result.getLineCredential().getAccessToken().getAccessToken();
                                String uid = null;
                                if (result != null && result.getLineProfile() != null) {
                                    uid = result.getLineProfile().getUserId();
                                }
                                notifySuccess(uid, accessToken, callback);
                                return;
                            } catch (Exception e) {

                            }

                        default:
                            notifyFailure(callback);
                            break;
                    }
                }
            }
        };
        // Installed before the login screen starts, so the result has a handler when it returns.
        activityResultListener = listener;
        // Any exception while building or launching the intent is reported as a failure instead of
        // propagating.
        try {
            Intent intent = LineLoginApi.getLoginIntent(activity, ConfigUtils.getLineChannelId(activity));
            activity.startActivityForResult(intent, 91);
        } catch (Exception ex) {
            notifyFailure(callback);
        }
    }

    @Override
    public LoginChannel getPlatform() {
        return LoginChannel.LINE;
    }
}
