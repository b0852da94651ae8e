/*
 * Turns raw task errors into login outcomes. Retryable codes ask the user whether to fall back to
 * guest login, and other codes go to the logout, role error or plain failure handlers that
 * subclasses supply. A guest fallback runs a new LoginTask whose results come back into this same
 * adapter.
 */
package com.netease.mpay.oversea.login.task;

import android.app.Activity;

import com.netease.mpay.oversea.account.model.AccountInfo;
import com.netease.mpay.oversea.common.ApiResult;
import com.netease.mpay.oversea.common.TaskCallback;
import com.netease.mpay.oversea.login.LoginException;
import com.netease.mpay.oversea.login.LoginMode;
import com.netease.mpay.oversea.login.LoginRequest;
import com.netease.mpay.oversea.provider.model.LoginChannel;
import com.netease.mpay.oversea.ui.callback.LoginResultCallback;
import com.netease.mpay.oversea.widget.DialogHelper;

public abstract class LoginCallbackAdapter<Data> implements TaskCallback<Data> {
    protected Activity activity;
    protected String gameId;
    private LoginMode loginMode;

    protected LoginCallbackAdapter(Activity activity, String gameId, LoginMode loginMode) {
        this.activity = activity;
        this.gameId = gameId;
        this.loginMode = loginMode;
    }

    @Override
    public void handleError(int code, ApiResult result) {
        // The checks run in order and the first match wins, so a code that is both retryable and a
        // logout code only shows the retry dialog.
        if (LoginException.isRetryable(code)) {
            // Only onConfirm is overridden here, so the guest login starts only when the user
            // confirms.
            DialogHelper.DialogBuilder builder = DialogHelper.DialogBuilder.create(activity, result, new DialogHelper.Callback() {
                @Override
                public void onConfirm() {
                    startGuestLogin();
                }
            });

            builder.show();
        } else if (LoginException.isLogout(code)) {
            onLogout(result);
        } else if (LoginException.isRoleError(code)) {
            onRoleError(result);
        } else {
            onFailure(code, result);
        }

    }

    private void startGuestLogin() {
        LoginRequest loginRequest = LoginRequest.create(LoginChannel.GUEST, null,
                null,
                null,
                true,
                loginMode,
                null
        );
        // The nested task shows its own loading dialog and uses this adapter's login mode.
        LoginTask loginTask2 = new LoginTask(activity, gameId, loginRequest, true, new LoginResultCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void handleError(int errorCode, ApiResult result) {
                // Errors come back into this handleError, so a second retryable error offers the
                // guest dialog again.
                LoginCallbackAdapter.this.handleError(errorCode, result);
            }

            @Override
            public void onLogout(ApiResult result) {
                LoginCallbackAdapter.this.onLogout(result);
            }

            @Override
            public void onSuccess(String uid, AccountInfo account, boolean isPromote) {
                // The isPromote flag is dropped here, because the two-argument onSuccess takes
                // only uid and account.
                LoginCallbackAdapter.this.onSuccess(uid, account);
            }

            @Override
            public void onRoleError(ApiResult result) {
                // A role error from the guest login is reported as a logout, not through
                // onRoleError.
                LoginCallbackAdapter.this.onLogout(result);
            }

            @Override
            public LoginMode getLoginMode() {
                return loginMode;
            }
        });
        loginTask2.execute();
    }

    public abstract void onLogout(ApiResult result);

    public abstract void onSuccess(String uid, AccountInfo account);

    public abstract void onFailure(int errorCode, ApiResult result);

    public abstract void  onRoleError(ApiResult result);
}
