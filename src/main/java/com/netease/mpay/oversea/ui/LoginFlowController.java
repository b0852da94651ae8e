/*
 * Decides whether a stored account may be used to log in, asking for a security code or a
 * switch-account confirmation when needed. start saves the activity, user id, scene and callback
 * in fields and loads the stored login info; every later step reads those fields, so start must
 * run first. With no stored account the warning is shown at once. Otherwise AuthTokenTask checks
 * the account, and its result selects the security dialog, the warning or immediate success. The
 * flow ends in a LoginFlowCallback method, reached from a task result or a dialog button.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.login.LoginMode;
import com.netease.mpay.oversea.account.model.response.AccountCheckResult;
import com.netease.mpay.oversea.login.task.AuthTokenTask;
import com.netease.mpay.oversea.login.task.ThirdPartyLoginTask;
import com.netease.mpay.oversea.common.ApiCallback;
import com.netease.mpay.oversea.common.ApiResult;
import com.netease.mpay.oversea.common.model.AuthCodeResult;
import com.netease.mpay.oversea.core.SdkManager;
import com.netease.mpay.oversea.provider.ProviderHub;
import com.netease.mpay.oversea.provider.model.LoginInfo;
import com.netease.mpay.oversea.widget.MessageDialog;
import com.netease.mpay.oversea.widget.SecurityVerifyDialog;
import com.netease.mpay.oversea.widget.WarningDialog;

public class LoginFlowController {
    private Activity activity;
    private LoginInfo accountInfo;
    private String userId;
    private LoginMode loginScene;
    private LoginFlowCallback callback;

    public void start(Activity activity, String sdkUserId, LoginMode loginScene, @NonNull LoginFlowCallback callback) {
        // A null or finishing activity ends the flow silently: no field is set and no callback
        // method is called.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        this.activity = activity;
        this.loginScene = loginScene;
        this.userId = sdkUserId;
        this.callback = callback;

        ProviderHub providerHub = new ProviderHub(this.activity, sdkUserId);
        accountInfo = providerHub.getLoginProvider().getLoginInfo();
        // The warning does not read accountInfo, so this is the one path that runs when
        // accountInfo is null; every step that dereferences it is reached only through
        // verifyAccount.
        if (accountInfo == null || TextUtils.isEmpty(accountInfo.account)){
            showSwitchAccountWarning();
        } else {
            verifyAccount();
        }
    }

    private void verifyAccount() {
        new AuthTokenTask(activity, userId, accountInfo.uid, accountInfo.account,
                new ApiCallback<AccountCheckResult>() {
                    @Override
                    public void onSuccess(AccountCheckResult result) {
                        if (result.securityRequired) {
                            showSecurityDialog();
                        } else {
                            // A new game, or a channel that forbids switching outside LOGIN_BIND,
                            // needs explicit confirmation; otherwise the flow simply succeeds.
                            // onCancel below repeats the same warning rule.
                            if (LoginMode.START_NEW_GAME == loginScene ||
                                    (!SdkManager.getChannelData().isAccountSwitchable() && loginScene != LoginMode.LOGIN_BIND)) {
                                showSwitchAccountWarning();
                            } else {
                                notifySuccess();
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, ApiResult result) {
                        reportError(result);
                    }
                }
        ).execute();
    }

    private void reportError(ApiResult apiResult) {
        callback.onError(apiResult);
    }

    private void showMessageDialog(String message) {
        // Shows the server's message with the account uid; its button reports a cancel, not a
        // success.
        new MessageDialog().show(activity, message, accountInfo.uid, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                notifyCancel();
            }
        });
    }

    /**
     * listener is the VerifyState that showSecurityDialog also set on the dialog, so the answer to
     * a submitted code reaches that dialog's state rather than the LoginFlowCallback.
     */
    private void submitAuthCode(String authCode, final SecurityVerifyDialog.VerifyResultCallback listener) {
        new ThirdPartyLoginTask(activity, userId, accountInfo.uid, accountInfo.account, authCode, new ApiCallback<AuthCodeResult>() {
            @Override
            public void onSuccess(AuthCodeResult result) {
                // A success without a message counts as a failure carrying the generic network
                // error text.
                if (result == null || TextUtils.isEmpty(result.message)) {
                    String message = activity.getString(R.string.netease_mpay_oversea__login_network_err_others);
                    if (listener != null) {
                        listener.onFailure(message);
                    }
                } else {
                    // A message opens a dialog whose button leads to onCancel, and the listener is
                    // told the code succeeded.
                    showMessageDialog(result.message);
                    if (listener != null) {
                        listener.onSuccess();
                    }
                }
            }

            @Override
            public void onError(int errorCode, ApiResult result) {
                if (listener != null) {
                    String message;
                    // An error without a message falls back to the generic network text; no
                    // LoginFlowCallback method is called on this path.
                    if (result == null || TextUtils.isEmpty(result.message)) {
                        message = activity.getString(R.string.netease_mpay_oversea__login_network_err_others);
                    } else {
                        message = result.message;
                    }
                    listener.onFailure(message);
                }
            }
        }).execute();
    }

    private void showSecurityDialog() {
        final SecurityVerifyDialog.VerifyState state = SecurityVerifyDialog.VerifyState.create();
        new SecurityVerifyDialog().setState(state).show(activity, new SecurityVerifyDialog.VerifyListener() {
            @Override
            public void onSuccess() {
                notifySuccess();
            }

            @Override
            public void onSubmit(String code) {
                submitAuthCode(code, state);
            }

            @Override
            public void onCancel() {
                // Example: START_NEW_GAME always shows the warning, while LOGIN_BIND on a
                // non-switchable channel just cancels.
                if (LoginMode.START_NEW_GAME == loginScene ||
                        (!SdkManager.getChannelData().isAccountSwitchable() && loginScene != LoginMode.LOGIN_BIND)) {
                    showSwitchAccountWarning();
                } else {
                    notifyCancel();
                }
            }
        });
    }

    private void notifyCancel() {
        callback.onCancel();
    }

    private void notifySuccess() {
        callback.onSuccess();
    }

    private void showSwitchAccountWarning() {
        // The first listener reports a cancel and the second a success; WarningDialog decides
        // which button carries each.
        new WarningDialog().show(activity, activity.getString(R.string.netease_mpay_oversea__login_guest_switch_account_warnning),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        notifyCancel();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        notifySuccess();
                    }
                });
    }

    /**
     * Outcome of start: success, an error from the account check, or a cancel from one of the
     * dialogs.
     */
    public interface LoginFlowCallback {
        void onSuccess();

        void onError(ApiResult apiResult);

        void onCancel();
    }
}
