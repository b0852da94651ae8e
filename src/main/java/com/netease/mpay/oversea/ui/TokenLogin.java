/*
 * Logs in again with a stored uid and token. launch opens the page with the login data under
 * "data". doLogin sends the uid, the token, the supported channels and, when known, the account
 * type as params of a TOKEN LoginTask. On success it reloads loginInfo, forces that info's type
 * onto the account, reports a LOGIN success, and also hands loginInfo to a TokenLoginCallback. On
 * failure it first tries to carry on through the stored channel, and otherwise reports a logout
 * whose message depends on whether the mode was auto login.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.oversea.ActivityLauncher;
import com.netease.mpay.oversea.MpayLoginCallback;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.common.ApiResult;
import com.netease.mpay.oversea.base.request.AuthCodeParam;
import com.netease.mpay.oversea.base.request.LoginParam;
import com.netease.mpay.oversea.core.SdkManager;
import com.netease.mpay.oversea.login.LoginMode;
import com.netease.mpay.oversea.login.LoginRequest;
import com.netease.mpay.oversea.account.model.AccountInfo;
import com.netease.mpay.oversea.login.task.LoginTask;
import com.netease.mpay.oversea.provider.ProviderHub;
import com.netease.mpay.oversea.provider.model.LoginChannel;
import com.netease.mpay.oversea.thirdapi.ApiLoginError;
import com.netease.mpay.oversea.ui.callback.LoginTaskCallback;

import java.util.ArrayList;

public class TokenLogin extends BaseLoginPage {
    public TokenLogin(Activity activity, TransmissionData.LoginData loginData, LoginResultHandler loginResultHandler) {
        super(activity, LoginChannel.TOKEN, loginData, loginResultHandler);
    }

    public static void launch(Activity activity, TransmissionData.LoginData data) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", data);
        intent.putExtra("data", bundle);
        ActivityLauncher.start(activity, 0, intent);
    }


    @Override
    protected void doLogin(String errorCode, String errorMessage) {
        ArrayList<LoginParam> loginParams = new ArrayList<>();
        // loginInfo must already be set, because the uid and the token are read from it.
        AuthCodeParam authCodeParam = new AuthCodeParam("user_id", loginInfo.uid);
        loginParams.add(authCodeParam);
        authCodeParam = new AuthCodeParam("token", loginInfo.token);
        loginParams.add(authCodeParam);
        // The supported channels are sent as the JSON that the channel data builds for this
        // activity.
        authCodeParam = new AuthCodeParam("support_account_types", SdkManager.getChannelData().getChannelsJson(activity));
        loginParams.add(authCodeParam);
        // The account type is sent only when it is known, as its id in decimal text. For example,
        // id 3 becomes "3".
        if (loginInfo.loginType != LoginChannel.UNKNOWN) {
            authCodeParam = new AuthCodeParam("account_type", "" + loginInfo.loginType.getId());
            loginParams.add(authCodeParam);
        }
        LoginTask task = new LoginTask(activity, SdkManager.getInstance().getGameId(),
                LoginRequest.create(LoginChannel.TOKEN, null, null, loginInfo.uid, true,
                        loginData.loginMode, loginParams), false, new LoginTaskCallback() {
            @Override
            public void onSuccess(String gameId, AccountInfo accountInfo, boolean finished) {
                // loginInfo is read again from the provider, so the type and the object passed on
                // are the ones now stored.
                loginInfo = new ProviderHub(activity, SdkManager.getInstance().getGameId()).getLoginProvider().getLoginInfo();
                //覆盖服务器认证返回的account type
                accountInfo.accountType = loginInfo.loginType;
                // Success is always reported as LOGIN, whatever mode loginData carries.
                LoginResultHandler.LoginSuccessResult successResult = new LoginResultHandler.LoginSuccessResult(LoginMode.LOGIN, gameId, accountInfo);
                resultHandler.dispatchResult(successResult, loginData.getCallback());

                // The extra callback runs only after the normal success dispatch, and only when
                // the caller's callback implements TokenLoginCallback.
                if (loginData.getCallback() instanceof TokenLoginCallback) {
                    TokenLoginCallback callback = (TokenLoginCallback) loginData.getCallback();
                    if (null != callback) {
                        callback.onTokenLogin(loginInfo);
                    }
                }
            }

            @Override
            public void onFailure(ApiResult r) {
                // When the stored channel can take over the login, this page simply finishes.
                if (loginWithChannel(loginInfo.loginType, r)) {
                    resultHandler.finishActivity();
                } else {
                    if (loginData.loginMode != LoginMode.AUTO_LOGIN) {
                        r.message = activity.getString(R.string.netease_mpay_oversea__login_unknown_type);
                    } else {
                        // A failed auto login turns auto login off in the channel data and uses
                        // the expired message instead of unknown-type.
                        SdkManager.getChannelData().canAutoLogin.set(false);
                        r.message = activity.getString(R.string.netease_mpay_oversea__login_expired);
                    }

                    resultHandler.dispatchResult(new LoginResultHandler.LogoutResult(loginData.loginMode, r), loginData.getCallback());
                }
            }

            @Override
            public void onError(ApiResult r) {
                // Errors and cancels are always reported with LOGIN as the mode.
                resultHandler.dispatchResult(new LoginResultHandler.LogoutResult(LoginMode.LOGIN, r), loginData.getCallback());
            }

            @Override
            public void onCancel(int r, ApiResult ext) {
                resultHandler.dispatchResult(new LoginResultHandler.CancelResult(LoginMode.LOGIN, ext), loginData.getCallback());
            }
        });

        task.execute();
    }

    @Override
    protected ApiResult createErrorResult(ApiLoginError error) {
        // Any error gives an empty ApiResult. LoginFlowController2.onCreate dispatches it when
        // this page is not ready.
        return new ApiResult();
    }

    public interface TokenLoginCallback extends MpayLoginCallback {
        void onTokenLogin(com.netease.mpay.oversea.provider.model.LoginInfo loginInfo);
    }

}
