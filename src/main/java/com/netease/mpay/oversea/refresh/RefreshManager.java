/*
 * Refreshes the current login by sending the stored user id and token, plus the stored channel
 * code when known, as a TOKEN login in REFRESH mode, then maps the result onto a RefreshCallback.
 * Stored login info is read once when the object is built and read again after success, since the
 * login task may have saved a new copy.
 */
package com.netease.mpay.oversea.refresh;

import android.app.Activity;

import com.netease.mpay.oversea.RefreshCallback;
import com.netease.mpay.oversea.User;
import com.netease.mpay.oversea.account.model.AccountInfo;
import com.netease.mpay.oversea.common.ApiResult;
import com.netease.mpay.oversea.base.request.AuthCodeParam;
import com.netease.mpay.oversea.base.request.LoginParam;
import com.netease.mpay.oversea.core.SdkManager;
import com.netease.mpay.oversea.login.LoginMode;
import com.netease.mpay.oversea.login.LoginRequest;
import com.netease.mpay.oversea.login.task.LoginTask;
import com.netease.mpay.oversea.provider.ProviderHub;
import com.netease.mpay.oversea.provider.model.LoginChannel;
import com.netease.mpay.oversea.provider.model.LoginInfo;
import com.netease.mpay.oversea.ui.callback.LoginResultCallback;

import java.util.ArrayList;

public class RefreshManager {
    protected Activity activity;
    protected LoginInfo loginInfo;

    public RefreshManager(Activity activity) {
        this.activity = activity;
        ProviderHub helper = new ProviderHub(activity, SdkManager.getInstance().getGameId());
        // refresh uses this snapshot, so info saved after construction is not sent; onSuccess
        // reloads it.
        loginInfo = helper.getLoginProvider().getLoginInfo();
    }


    public void refresh(final RefreshCallback callback) {
        ArrayList<LoginParam> params = new ArrayList<>();
        params.add(new AuthCodeParam("user_id", loginInfo.uid));
        params.add(new AuthCodeParam("token", loginInfo.token));
        // UNKNOWN means no channel code is sent; any other channel adds account_type as its
        // numeric code in string form.
        if (loginInfo.loginType != LoginChannel.UNKNOWN) {
            params.add(new AuthCodeParam("account_type", "" + loginInfo.loginType.getCode()));
        }
        // Runs without a loading dialog; errors reach this callback through LoginTask's adapter,
        // so retryable codes show the guest dialog there instead of calling handleError here.
        LoginTask loginTask = new LoginTask(activity,
                SdkManager.getInstance().getGameId(),
                LoginRequest.create(LoginChannel.TOKEN, null,
                        null,
                        null,
                true,
                LoginMode.REFRESH, params),
                false, new LoginResultCallback() {
            @Override
            public void handleError(int errorCode, final ApiResult result) {
                if (callback != null) {
                    callback.onFailure();
                }
            }

            @Override
            public void onLogout(ApiResult result) {
                if (callback != null) {
                    callback.onLogout();
                }
            }

            @Override
            public void onSuccess(String token, AccountInfo account, boolean isPromote) {
                ProviderHub helper = new ProviderHub(activity, SdkManager.getInstance().getGameId());
                // Reloads the stored info so the reported channel matches what LoginTask has just
                // stored.
                loginInfo = helper.getLoginProvider().getLoginInfo();
                account.accountType = loginInfo.loginType;
                if (callback != null) {
                    // The token given to User is the first callback argument, which LoginTask
                    // fills from its uid field.
                    callback.onSuccess(new User(account.uid, account.userName, account.accountType.getName(), token, LoginChannel.fromList(account.accountTypes)));
                }
            }

            @Override
            public void onRoleError(ApiResult result) {
                // Role errors count as plain failures for the refresh caller.
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });

        loginTask.execute();
    }
}
