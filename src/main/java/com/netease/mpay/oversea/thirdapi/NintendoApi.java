/*
 * Logs in by starting a NintendoAuthRequest launcher keyed by the game id. The returned token is
 * reported as the user id through ApiLoginDispatcher, with no access token. buildParams then sends
 * that value as login_code together with the channel's account type.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.oversea.base.request.AuthCodeParam;
import com.netease.mpay.oversea.base.request.LoginParam;
import com.netease.mpay.oversea.core.SdkManager;
import com.netease.mpay.oversea.provider.model.LoginChannel;

import java.util.ArrayList;

public final class NintendoApi extends LoginProvider {

    /**
     * Taken from SdkManager's game id once, at construction, and passed to each auth request this
     * instance starts.
     */
    private String sessionKey;

    public NintendoApi() {
        this.sessionKey = SdkManager.getInstance().getGameId();
    }

    private void loginWithCode(String code, final LoginCallback cb) {
        if (!TextUtils.isEmpty(code)) {
            ApiLoginDispatcher.notifySuccess(code, null, cb);
        } else {
            failLogin(null, cb);
        }
    }

    /**
     * Only a non-empty msg is set on the error; a null or empty one leaves it as constructed.
     */
    private void failLogin(String msg, final LoginCallback cb) {
        ApiLoginError error = new ApiLoginError(ApiLoginError.ApiLoginErrorCode.LOGIN_FAILED);
        if (!TextUtils.isEmpty(msg)) {
            error.setMessage(msg);
        }
        ApiLoginDispatcher.notifyFailure(error, cb);
    }

    @Override
    public ArrayList<LoginParam> buildParams(String userId, String accessToken) {
        ArrayList<LoginParam> params = new ArrayList<LoginParam>();
        if (userId != null) {
            params.add(new AuthCodeParam("login_code", userId));
        }
        // account_type is added even when userId is null, as the channel id converted to a string.
        params.add(new AuthCodeParam("account_type", LoginChannel.NINTENDO.getId() + ""));
        return params;
    }

    @Override
    public void logout() {

    }

    @Override
    public void login(Activity activity, boolean forceReauth, LoginCallback cb) {
        // A missing or finishing activity, or a null cb, fails at once without starting the
        // request.
        if (activity == null || activity.isFinishing() || cb == null) {
            failLogin(null, cb);
            return;
        }
        new NintendoAuthRequest.Launcher().start(activity, sessionKey, new NintendoAuthRequest.Listener() {
            @Override
            public void onSuccess(String token) {
                if (TextUtils.isEmpty(token)) {
                    failLogin(null, cb);
                } else {
                    loginWithCode(token, cb);
                }
            }

            @Override
            public void onFailure(String msg) {
                failLogin(msg, cb);
            }
        });
    }

    @Override
    public LoginChannel getPlatform() {
        return LoginChannel.NINTENDO;
    }
}
