/*
 * Refreshes the stored login in the background and only logs the result. It asks the third-party
 * platform layer for new credentials for the stored channel; if the stored info still wants a
 * refresh, it runs a REFRESH-mode LoginTask with those credentials. The stored LoginInfo passed in
 * drives every choice, including which channel branch applies and the guest account.
 */
package com.netease.mpay.oversea.refresh;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.netease.mpay.oversea.common.ApiResult;
import com.netease.mpay.oversea.base.request.AuthCodeParam;
import com.netease.mpay.oversea.base.request.LoginParam;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.account.model.AccountInfo;
import com.netease.mpay.oversea.core.SdkManager;
import com.netease.mpay.oversea.login.LoginMode;
import com.netease.mpay.oversea.login.LoginRequest;
import com.netease.mpay.oversea.login.task.LoginTask;
import com.netease.mpay.oversea.provider.model.LoginChannel;
import com.netease.mpay.oversea.provider.model.LoginInfo;
import com.netease.mpay.oversea.thirdapi.ApiLoginError;
import com.netease.mpay.oversea.thirdapi.LoginCallback;
import com.netease.mpay.oversea.thirdapi.ThirdPartyApiFactory;
import com.netease.mpay.oversea.ui.callback.LoginResultCallback;

import java.util.ArrayList;

public class RefreshTask {
    protected Activity activity;
    protected LoginInfo loginInfo;
    protected String gameId;

    /**
     * Keeps the given LoginInfo reference and reads it when the refresh runs.
     */
    public RefreshTask(Activity activity, String gameId, LoginInfo loginInfo) {
        this.activity = activity;
        this.gameId = gameId;
        this.loginInfo = loginInfo;
    }

    /**
     * Chooses the request by the stored channel; a third-party branch applies only while that
     * channel is enabled in the SDK channel data, so a disabled channel falls through and no task
     * runs.
     */
    @Nullable
    private void loginWithProvider(final String uid, final String accountKey,
                                   LoginResultCallback callback) {

        // At most one branch assigns the task.
        LoginTask loginTask = null;

        // Each third-party branch puts the platform credential under the parameter name its
        // channel uses, passes the stored uid as the logged-in uid and sets the boolean argument
        // to false; the guest branch sets it to true.
        if (loginInfo.loginType.equals(LoginChannel.GOOGLE)
                && SdkManager.getChannelData().isChannelEnabled(LoginChannel.GOOGLE)) {

            ArrayList<LoginParam> params = new ArrayList<>();
            // This channel sends the credential as auth_code only.
            params.add(new AuthCodeParam("auth_code", accountKey));
            LoginRequest loginRequest = LoginRequest.create(LoginChannel.GOOGLE, null,
                    null,
                    loginInfo != null ?loginInfo.uid :null,
                    false,
                    LoginMode.REFRESH, params);

            loginTask = new LoginTask(activity, gameId, loginRequest, false, callback);
        } else if (loginInfo.loginType.equals(LoginChannel.FACEBOOK)
                && SdkManager.getChannelData().isChannelEnabled(LoginChannel.FACEBOOK)) {
            ArrayList<LoginParam> params = new ArrayList<>();
            // This is the only branch that sends two values: the platform uid as account and the
            // credential as access_token.
            params.add(new AuthCodeParam("account", uid));
            params.add(new AuthCodeParam("access_token", accountKey));
            LoginRequest loginRequest = LoginRequest.create(LoginChannel.FACEBOOK, null,
                    null,
                    loginInfo != null ?loginInfo.uid :null,
                    false,
                    LoginMode.REFRESH, params);

            loginTask = new LoginTask(activity, gameId, loginRequest, false, callback);
        } else if (loginInfo.loginType.equals(LoginChannel.TWITTER)
                && SdkManager.getChannelData().isChannelEnabled(LoginChannel.TWITTER)) {

            ArrayList<LoginParam> params = new ArrayList<>();
            // Sent as auth_credential, unlike the access_token branches.
            params.add(new AuthCodeParam("auth_credential", accountKey));
            LoginRequest loginRequest = LoginRequest.create(LoginChannel.TWITTER, null,
                    null,
                    loginInfo != null ?loginInfo.uid :null,
                    false,
                    LoginMode.REFRESH, params);
            loginTask = new LoginTask(activity,
                    gameId, loginRequest,
                    false, callback);
        } else if (loginInfo.loginType.equals(LoginChannel.LINE)
                && SdkManager.getChannelData().isChannelEnabled(LoginChannel.LINE)) {
            ArrayList<LoginParam> params = new ArrayList<>();
            // LINE, LINE_GAME and AMAZON all build the request this way and differ only in the
            // channel passed to it.
            params.add(new AuthCodeParam("access_token", accountKey));
            LoginRequest loginRequest = LoginRequest.create(LoginChannel.LINE, null,
                    null,
                    loginInfo != null ?loginInfo.uid :null,
                    false,
                    LoginMode.REFRESH, params);
            loginTask = new LoginTask(activity,
                    gameId, loginRequest,
                    false, callback);
        } else if (loginInfo.loginType.equals(LoginChannel.LINE_GAME)
                && SdkManager.getChannelData().isChannelEnabled(LoginChannel.LINE_GAME)) {
            ArrayList<LoginParam> params = new ArrayList<>();
            params.add(new AuthCodeParam("access_token", accountKey));
            LoginRequest loginRequest = LoginRequest.create(LoginChannel.LINE_GAME, null,
                    null,
                    loginInfo != null ?loginInfo.uid :null,
                    false,
                    LoginMode.REFRESH, params);
            loginTask = new LoginTask(activity,
                    gameId, loginRequest,
                    false, callback);
        } else if (loginInfo.loginType.equals(LoginChannel.AMAZON)
                && SdkManager.getChannelData().isChannelEnabled(LoginChannel.AMAZON)) {
            ArrayList<LoginParam> params = new ArrayList<>();
            params.add(new AuthCodeParam("access_token", accountKey));
            LoginRequest loginRequest = LoginRequest.create(LoginChannel.AMAZON, null,
                    null,
                    loginInfo != null ?loginInfo.uid :null, false
                    , LoginMode.REFRESH, params);
            loginTask = new LoginTask(activity, gameId, loginRequest,
                    false, callback);
        } else if (loginInfo.loginType.equals(LoginChannel.GUEST)) {
            // A guest refresh needs the stored guest account; when it is empty the method returns
            // before any task is built.
            if (TextUtils.isEmpty(loginInfo.account)) {
                return;
            }
            ArrayList<LoginParam> params = new ArrayList<>();
            // The guest branch ignores the uid and accountKey from the platform and sends no
            // logged-in uid.
            params.add(new AuthCodeParam("account", loginInfo.account));
            LoginRequest loginRequest = LoginRequest.create(LoginChannel.GUEST, null,
                    null,
                    null,
                    true ,
                    LoginMode.REFRESH, params);
            loginTask = new LoginTask(activity, gameId, loginRequest,
                    false, callback);
        }

        // loginTask stays null when no branch matched, for example for a disabled channel or
        // UNKNOWN.
        if(loginTask != null){
            loginTask.execute();
        }
    }

    public void refresh() {
        // The platform login runs on a new thread so refresh returns at once; the callbacks run on
        // whatever thread loginPlatforms calls them from.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ThirdPartyApiFactory.loginPlatforms(activity, loginInfo, new LoginCallback() {

                    @Override
                    public void onFailure(ApiLoginError error) {
                        // Failure only logs the channel name and leaves the stored info unchanged.
                        Logger.log("refresh failed:" + loginInfo.loginType.name());
                    }

                    @Override
                    public void onSuccess(String uid, String accountKey) {
                        // needRefresh is checked only after the platform call succeeds, so the
                        // platform step runs even when no refresh follows.
                        if(!loginInfo.needRefresh){
                            return;
                        }
                        // Every outcome is only logged; nothing is reported back to a caller.
                        loginWithProvider(uid, accountKey, new LoginResultCallback() {
                            @Override
                            public void handleError(int errorCode, final ApiResult result) {
                                // Errors routed through LoginTask's adapter arrive here only when
                                // they are not retryable, logout or role errors; retryable ones
                                // show the guest dialog instead.
                                Logger.log("refresh failed, code:" + errorCode);
                            }

                            @Override
                            public void onLogout(ApiResult result) {
                                Logger.log("refresh failed, onLogout. code:" + result.code);
                            }

                            @Override
                            public void onSuccess(String token, AccountInfo account, boolean isPromote) {
                                Logger.log("refresh success, uid:" + account.uid);
                            }

                            @Override
                            public void onRoleError(ApiResult result) {
                                Logger.log("refresh failed, onRoleError. code:" + result.code);
                            }
                        });
                    }
                });
            }
        }).start();
    }
}
