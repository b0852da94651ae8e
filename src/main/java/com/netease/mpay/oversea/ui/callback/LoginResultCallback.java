/*
 * Reports how a login task ended: a success with uid, account and promote flag, a logout, a role
 * error, or any other error with its code. onStart and getLoginMode have defaults, so implementers
 * may leave them out, and getLoginMode then returns null.
 */
package com.netease.mpay.oversea.ui.callback;

import com.netease.mpay.oversea.account.model.AccountInfo;
import com.netease.mpay.oversea.common.ApiResult;
import com.netease.mpay.oversea.login.LoginMode;

/**
 * Outcome of a login task.
 */
public interface LoginResultCallback {
    void onSuccess(String uid, AccountInfo account, boolean isPromote);

    void onLogout(ApiResult result);

    void onRoleError(ApiResult result);

    void handleError(int code, ApiResult result);

    default void onStart() {
    }

    default LoginMode getLoginMode() {
        return null;
    }
}
