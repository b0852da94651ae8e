package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.Intent;

import com.netease.mpay.oversea.ActivityLauncher;
import com.netease.mpay.oversea.account.model.AccountInfo;
import com.netease.mpay.oversea.common.ApiResult;
import com.netease.mpay.oversea.core.SdkManager;
import com.netease.mpay.oversea.login.LoginMode;
import com.netease.mpay.oversea.login.LoginRequest;
import com.netease.mpay.oversea.login.task.LoginTask;
import com.netease.mpay.oversea.provider.ProviderHub;
import com.netease.mpay.oversea.provider.model.LoginChannel;
import com.netease.mpay.oversea.provider.model.LoginInfo;
import com.netease.mpay.oversea.thirdapi.ApiLoginError;
import com.netease.mpay.oversea.thirdapi.LoginCallback;
import com.netease.mpay.oversea.thirdapi.ThirdPartyApi;
import com.netease.mpay.oversea.thirdapi.ThirdPartyApiFactory;
import com.netease.mpay.oversea.ui.callback.LoginResultCallback;

/**
 * Logs in with one channel: runs the channel's provider, sends what it hands back to the server
 * (LoginTask) and turns the outcome into a result for the caller's callback. Host events go on to
 * the provider's result listener.
 */
public class BaseLoginPage {
    protected Activity activity;
    protected LoginChannel loginChannel;
    protected TransmissionData.LoginData loginData;
    protected LoginResultHandler resultHandler;
    /** The login stored on the device when the page opened. */
    protected LoginInfo loginInfo;
    protected LoginInfo cachedInfo;
    protected boolean loaded;
    /** Binding a channel to the current account rather than logging in. */
    protected boolean bindMode;
    /** The stored login goes with the request. */
    protected boolean useLoginInfo;
    protected ThirdPartyApi api;
    protected final Callback callback = new Callback();

    public BaseLoginPage(Activity activity, LoginChannel loginChannel, TransmissionData.LoginData loginData, LoginResultHandler resultHandler) {
        this.activity = activity;
        this.loginChannel = loginChannel;
        this.loginData = loginData;
        this.resultHandler = resultHandler;
        loginInfo = new ProviderHub(activity, SdkManager.getInstance().getGameId()).getLoginProvider().getLoginInfo();
        LoginMode mode = loginData == null ? null : loginData.loginMode;
        // Both bind modes count as binding; a null loginData or mode counts as a plain login.
        bindMode = LoginMode.BIND_USER == mode || LoginMode.API_BIND == mode;
        // The stored login goes with the request only in LOGIN_BIND mode and only while it is
        // valid.
        useLoginInfo = LoginMode.LOGIN_BIND == mode && loginInfo != null && loginInfo.isValid();
    }

    /** The page can log in: its data came through and the channel has a provider. */
    public boolean isReady() {
        // The provider is created on the first call and kept. Without loginData none is made, and
        // the page is never ready.
        if (api == null && loginData != null) {
            api = createThirdApi();
        }
        return api != null;
    }

    protected ThirdPartyApi createThirdApi() {
        return ThirdPartyApiFactory.createApi(loginChannel);
    }

    protected boolean isSilentLogin() {
        // Only AUTO_LOGIN runs the provider's login silently.
        return LoginMode.AUTO_LOGIN == loginData.loginMode;
    }

    /** Runs the provider's login; what it hands back goes to the server. */
    public void startLogin() {
        // initSdk runs before every login, so restartLogin and refresh run it again.
        api.initSdk(activity);
        api.login(activity, isSilentLogin(), new LoginCallback() {
            @Override
            public void onSuccess(String uid, String token) {
                submitAuthCode(uid, token);
            }

            @Override
            public void onFailure(ApiLoginError error) {
                handleError(error);
            }
        });
    }

    public void restartLogin() {
        startLogin();
    }

    protected void submitAuthCode(String uid, String token) {
        doLogin(uid, token);
    }

    protected void doLogin(String uid, String token) {
        // The stored uid and token go as the current login only under useLoginInfo. The stored uid
        // goes in either way when there is one. !bindMode marks a login rather than a bind.
        LoginRequest request = LoginRequest.create(loginChannel, useLoginInfo ? loginInfo.uid : null, useLoginInfo ? loginInfo.token : null,
                loginInfo != null ? loginInfo.uid : null, !bindMode, loginData.loginMode, api.buildParams(uid, token));
        // The server's answer comes back through callback, like a provider failure does.
        new LoginTask(activity, SdkManager.getInstance().getGameId(), request, true, callback).execute();
    }

    public void cancelLogin() {
        // A cancel takes the same path as a provider failure and ends as 10003.
        handleError(new ApiLoginError(ApiLoginError.ApiLoginErrorCode.LOGIN_CANCEL));
    }

    protected void handleError(ApiLoginError error) {
        ApiResult result = toApiResult(error);
        callback.onError(result.code, result);
    }

    protected ApiResult toApiResult(ApiLoginError error) {
        ApiResult result = createErrorResult(error);
        // A message from the provider replaces the empty one; otherwise the result keeps "".
        if (error != null && error.message != null) {
            result.message = error.message;
        }
        return result;
    }

    /** A cancelled sign-in is 10003, a failed one 10006 (LoginResultHandler folds them for the caller). */
    protected ApiResult createErrorResult(ApiLoginError error) {
        boolean cancel = error != null && ApiLoginError.ApiLoginErrorCode.LOGIN_CANCEL == error.code;
        return new ApiResult(cancel ? 10003 : 10006, "");
    }

    /** A server refusal that names other channels; here it ends the login. */
    public boolean validateLogin(LoginMode mode, ApiResult apiResult) {
        // This base never offers the channels: the caller gets a cancel and the method returns
        // false.
        resultHandler.dispatchResult(new LoginResultHandler.CancelResult(mode, apiResult), loginData.getCallback());
        return false;
    }

    public void handleResult(int code, ApiResult apiResult) {
        callback.onError(code, apiResult);
    }

    protected void refresh(String url, String sessionId) {
        startLogin();
    }

    /** Starts the login of another channel for the same caller; false when there is none to start. */
    protected boolean loginWithChannel(LoginChannel channel, ApiResult apiResult) {
        // These channels are never launched. The caller gets false and has to end the login
        // itself.
        if (channel == null || LoginChannel.UNKNOWN == channel || LoginChannel.TOKEN == channel) {
            return false;
        }
        // The new screen gets a fresh LoginData with the same mode and callback; url, token and
        // tips are not carried over.
        ActivityLauncher.launch(activity, channel.getId(), new TransmissionData.LoginData(loginData.loginMode, loginData.getCallback()));
        return true;
    }

    protected boolean supportsBack() {
        return true;
    }

    public void onHide() {
    }

    private ActivityResultListener listener() {
        return api == null ? null : api.getActivityResultListener();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (listener() != null) {
            listener().onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public void onPause() {
    }

    public void onResume() {
        if (listener() != null) {
            listener().onResume();
        }
    }

    /** Back cancels the login unless the provider took it. */
    public boolean onBackPressed() {
        // The provider sees back first, and the page cancels only when the provider declines.
        if (listener() != null && listener().onBackPressed()) {
            return true;
        }
        // A subclass returning false from supportsBack leaves the key to the host.
        if (supportsBack()) {
            cancelLogin();
            return true;
        }
        return false;
    }

    public void onDestroy() {
        if (listener() != null) {
            listener().onDestroy();
        }
    }

    /** What LoginTask (and a web login) reports, turned into the page's result. */
    public class Callback implements LoginResultCallback {
        @Override
        public void onSuccess(String uid, AccountInfo account, boolean isPromote) {
            resultHandler.dispatchResult(new LoginResultHandler.LoginSuccessResult(getSceneId(), uid, account), loginData.getCallback());
        }

        @Override
        public void onLogout(ApiResult result) {
            resultHandler.dispatchResult(new LoginResultHandler.LogoutResult(getSceneId(), result), loginData.getCallback());
        }

        @Override
        public void onRoleError(ApiResult result) {
            resultHandler.dispatchResult(new LoginResultHandler.CancelResult(getSceneId(), result), loginData.getCallback());
        }

        @Override
        public void handleError(int code, ApiResult result) {
            onError(code, result);
        }

        /** An account bound to other channels is the page's to settle; any other error ends the login. */
        public void onError(int code, ApiResult result) {
            // result.channels is read without a null check, so a non-null ApiResult must carry a
            // list.
            if (result != null && !result.channels.isEmpty()) {
                validateLogin(getSceneId(), result);
            } else {
                resultHandler.dispatchResult(new LoginResultHandler.CancelResult(getSceneId(), result), loginData.getCallback());
            }
        }

        @Override
        public LoginMode getLoginMode() {
            // The login mode and the scene are the same value here.
            return getSceneId();
        }

        public LoginMode getSceneId() {
            return loginData.loginMode;
        }
    }
}
