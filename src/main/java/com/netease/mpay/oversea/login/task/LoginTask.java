/*
 * Performs a login request, can rebuild and save the stored login info, and reports the result
 * through a LoginResultCallback. The base task receives an adapter built in start, which turns
 * errors and successes into calls on that callback and asks for storage permission before saving
 * when that is still needed. State passes through fields: request sets uid from the session,
 * fetchAccount sets loginResult, and the success handlers later save loginResult and pass uid on.
 */
package com.netease.mpay.oversea.login.task;

import android.app.Activity;

import com.netease.mpay.oversea.account.model.AccountInfo;
import com.netease.mpay.oversea.common.ApiException;
import com.netease.mpay.oversea.common.ApiResult;
import com.netease.mpay.oversea.common.BaseTask;
import com.netease.mpay.oversea.common.RequestExecutor;
import com.netease.mpay.oversea.common.TaskCallback;
import com.netease.mpay.oversea.common.util.ActivityUtils;
import com.netease.mpay.oversea.common.task.TaskParams;
import com.netease.mpay.oversea.core.SdkManager;
import com.netease.mpay.oversea.login.LoginException;
import com.netease.mpay.oversea.login.LoginMode;
import com.netease.mpay.oversea.login.LoginRequest;
import com.netease.mpay.oversea.login.api.request.AccountLoginRequest;
import com.netease.mpay.oversea.provider.model.KeyValueRecord;
import com.netease.mpay.oversea.provider.ProviderHub;
import com.netease.mpay.oversea.provider.model.LoginChannel;
import com.netease.mpay.oversea.provider.model.LoginInfo;
import com.netease.mpay.oversea.ui.StoragePermissionActivity;
import com.netease.mpay.oversea.ui.callback.LoginResultCallback;
import com.netease.mpay.oversea.widget.LoadingDialog;

/**
 * 登录任务
 */
public class LoginTask extends BaseTask<AccountInfo> {
    private LoginRequest loginRequest;
    private String uid;
    protected boolean autoLogin;
    private LoginInfo loginResult;
    protected LoginResultCallback callback;
    protected LoginMode actionType;


    public LoginTask(final Activity activity, String gameId,
                     LoginRequest loginRequest,
                     boolean needDialog, LoginResultCallback callback) {
        // The logged-in uid becomes the base key and no base callback is given; results reach the
        // callback field through the adapter built in start.
        super(activity, gameId, loginRequest.loggedInUid, null);
        this.autoLogin = loginRequest.autoLogin;
        this.loginRequest = loginRequest;
        this.actionType = loginRequest.loginMode;
        this.callback = callback;
        if (needDialog) {
            LoadingDialog.getInstance().show(activity);
        }

    }

    // request account info
    @Override
    protected AccountInfo run(TaskContext context) throws ApiException {
        return request(context);
    }

    /**
     * Gathers the helper, a request executor and the current session from the task context into
     * one object for fetchAccount.
     */
    public class RequestContext2 {
        protected RequestExecutor<AccountInfo> loader;
        protected ProviderHub helper;
        protected KeyValueRecord session;

        RequestContext2(TaskContext c) throws LoginException {
            helper = c.helper;
            loader = new RequestExecutor<AccountInfo>(activity, gameId);
            session = c.getSession();
        }
    }

    /**
     * 获取账号信息
     * @return 账号信息
     */
    protected final AccountInfo request(TaskContext c) throws ApiException {
        RequestContext2 context = new RequestContext2(c);
        // uid must be set before fetchAccount, because the success handlers report this field
        // rather than a value from the response.
        uid = context.session.name;
        return fetchAccount(context);
    }

    protected AccountInfo fetchAccount(RequestContext2 context) throws ApiException {

        AccountLoginRequest request = new AccountLoginRequest(context.session.name, loginRequest);
        AccountInfo accountInfo = new RequestExecutor<AccountInfo>(activity, gameId).fetch(request);
        // 获取本地数据，更新完之后存起来
        if(loginRequest.saveLoginInfo) {

            ProviderHub helper = new ProviderHub(activity, gameId);
            LoginInfo loginInfo = helper.getLoginProvider().getLoginInfo();
            LoginChannel accountType = loginRequest.channel;
            // For a TOKEN request the saved channel is the one already stored, so refreshing by
            // token keeps the original channel instead of recording TOKEN.
            if (LoginChannel.TOKEN == accountType) {
                accountType = loginInfo.loginType;
            }
            // loginResult is built only here and saved later by the success handlers; when
            // saveLoginInfo is false it stays null and nothing is saved.
            loginResult = new LoginInfo.Builder(accountInfo.uid, accountInfo.sessionId, accountInfo.userName,
                    accountInfo.token, accountType,
                    accountInfo.avatarUrl, accountInfo.accountTypes)
                    .setAction(loginInfo)
                    .setSource(actionType)
                    .build();
            // Gives the returned account the channel just worked out, so callers see the same
            // channel that will be stored.
            accountInfo.accountType = loginResult.loginType;
        }

        return accountInfo;
    }

    @Override
    protected final void start(TaskParams params, TaskCallback<AccountInfo> callback) {
        // The base task runs with this adapter; each of its handlers forwards to the
        // LoginResultCallback field and does nothing when that field is null.
        super.start(params, new LoginCallbackAdapter<AccountInfo>(activity, gameId, actionType) {

            @Override
            public void onLogout(ApiResult result) {
                if (LoginTask.this.callback != null) {
                    LoginTask.this.callback.onLogout(result);
                }
            }

            @Override
            public void onSuccess(AccountInfo d) {
                if (LoginTask.this.callback != null) {
                    boolean isPromote = false;
                    // An account whose only linked channel is GUEST is reported as a guest with
                    // isPromote true; for example [GUEST] is promoted, while [GUEST and one other
                    // channel] or an empty list is not.
                    if (d.accountTypes != null && d.accountTypes.size() == 1 && d.accountTypes.contains(LoginChannel.GUEST)) {
                        d.accountType = LoginChannel.GUEST;
                        isPromote = true;
                    }
                    if(loginRequest.saveLoginInfo) {
                        // Permission is requested only when loginResult is null or GUEST, it has
                        // not been asked before, permission requests are enabled, and write
                        // storage is not yet granted.
                        if ((loginResult == null || loginResult.loginType == LoginChannel.GUEST)
                                && !SdkManager.getSettings().hasRequestPermission && SdkManager.getInstance().isEnableRequestPermission()
                                && !ActivityUtils.hasPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                            final boolean finalIsPromote = isPromote;
                            StoragePermissionActivity.start(activity, new StoragePermissionActivity.PermissionCallback() {
                                @Override
                                public void onResult(boolean success) {
                                    // Saves and reports whatever the permission outcome, so a
                                    // denial still completes the login.
                                    final ProviderHub helper = new ProviderHub(activity, gameId);
                                    helper.getLoginProvider().saveLoginInfo(loginResult);
                                    LoginTask.this.callback.onSuccess(uid, d, finalIsPromote);
                                }
                            });
                            // Returns so the success callback fires only once, from the permission
                            // result, and not again at the end.
                            return;
                        } else {
                            final ProviderHub helper = new ProviderHub(activity, gameId);
                            helper.getLoginProvider().saveLoginInfo(loginResult);
                        }
                    }
                    LoginTask.this.callback.onSuccess(uid, d, isPromote);

                }

            }

            // Reached from the guest fallback in LoginCallbackAdapter; it reports this task's uid
            // field with isPromote always true, and its permission check does not look at the
            // login type.
            @Override
            public void onSuccess(final String uid, final AccountInfo d) {
                if (LoginTask.this.callback != null) {
                    if(loginRequest.saveLoginInfo) {
                        if (!SdkManager.getSettings().hasRequestPermission && SdkManager.getInstance().isEnableRequestPermission()
                                && !ActivityUtils.hasPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                            StoragePermissionActivity.start(activity, new StoragePermissionActivity.PermissionCallback() {
                                @Override
                                public void onResult(boolean success) {
                                    final ProviderHub helper = new ProviderHub(activity, gameId);
                                    helper.getLoginProvider().saveLoginInfo(loginResult);
                                    LoginTask.this.callback.onSuccess(LoginTask.this.uid, d, true);
                                }
                            });
                            return;
                        }
                        // Saves without a prompt when any of the permission conditions is not met.
                        final ProviderHub helper = new ProviderHub(activity, gameId);
                        helper.getLoginProvider().saveLoginInfo(loginResult);

                    }
                    LoginTask.this.callback.onSuccess(LoginTask.this.uid, d, true);
                }
            }

            @Override
            public void onFailure(int errorCode, final ApiResult result) {
                if (LoginTask.this.callback != null) {
                    // Failures that are not retryable, logout or role errors arrive here and go to
                    // the callback's handleError.
                    LoginTask.this.callback.handleError(errorCode, result);
                }
            }

            @Override
            public void onRoleError(ApiResult result) {
                if (LoginTask.this.callback != null) {
                    LoginTask.this.callback.onRoleError(result);
                }
            }

        });
    }
}
