package com.netease.mpay.oversea.ui.callback;

import com.netease.mpay.oversea.account.model.AccountInfo;
import com.netease.mpay.oversea.common.ApiResult;

/**
 * A login task's outcome as the token login reads it: a refused session (logout) is a failure to
 * fall back from, a role error ends the login, any other error is a cancel with its code.
 */
public abstract class LoginTaskCallback implements LoginResultCallback {
    /**
     * Reached here only through onLogout, with its result unchanged.
     */
    public abstract void onFailure(ApiResult result);

    /**
     * Reached here only through onRoleError.
     */
    public abstract void onError(ApiResult result);

    /**
     * Reached here only through handleError; the code is passed on as given.
     */
    public abstract void onCancel(int code, ApiResult result);

    @Override
    public void onLogout(ApiResult result) {
        onFailure(result);
    }

    @Override
    public void onRoleError(ApiResult result) {
        onError(result);
    }

    @Override
    public void handleError(int code, ApiResult result) {
        onCancel(code, result);
    }
}
