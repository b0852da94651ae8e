/*
 * Fetches the account list for the current record and checks the channels it reports against the
 * requested one. It then saves an updated copy of the stored login info and returns the collection
 * to the callback. The stored login info must already exist, or the task fails with code 10001.
 */
package com.netease.mpay.oversea.login.task;

import android.app.Activity;

import com.netease.mpay.oversea.account.model.AccountCollection;
import com.netease.mpay.oversea.common.ApiException;
import com.netease.mpay.oversea.common.ApiResult;
import com.netease.mpay.oversea.common.BaseTask;
import com.netease.mpay.oversea.common.RequestExecutor;
import com.netease.mpay.oversea.core.SdkManager;
import com.netease.mpay.oversea.login.api.request.AccountListRequest;
import com.netease.mpay.oversea.provider.ProviderHub;
import com.netease.mpay.oversea.provider.model.LoginChannel;
import com.netease.mpay.oversea.provider.model.LoginInfo;
import com.netease.mpay.oversea.widget.LoadingDialog;

import java.util.ArrayList;

public class AccountLoginTask extends BaseTask<AccountCollection> {
    private LoginChannel accountType;
    private String authCode;
    private String deviceId;

    public AccountLoginTask(Activity activity, String gameId, String key, String deviceId, LoginChannel accountType,
                            boolean needDialog, LoginCallbackAdapter<AccountCollection> callback) {
        super(activity, gameId, key, callback);
        // The constructor either shows the loading dialog or calls prepare(), never both.
        if (needDialog) {
            LoadingDialog.getInstance().show(activity);
        } else {
            prepare();
        }
        this.accountType = accountType == null ? LoginChannel.UNKNOWN : accountType;
        // The same key goes to the base task and is also sent as the request's auth code.
        this.authCode = key;
        this.deviceId = deviceId;
    }

    @Override
    protected AccountCollection run(TaskContext context) throws ApiException {
        return request(context);
    }

    protected AccountCollection request(TaskContext context) throws ApiException {
        RequestExecutor<AccountCollection> loader = new RequestExecutor<>(activity, gameId);
        AccountListRequest request = new AccountListRequest(context.getRecord().name, authCode, deviceId);
        AccountCollection accountCollection = loader.fetch(request);
        ProviderHub helper = new ProviderHub(activity, gameId);
        LoginInfo loginInfo = helper.getLoginProvider().getLoginInfo();
        if (loginInfo == null) {
            throw new ApiException(new ApiResult(10001, null));
        }
        // Rebuilds the channel list when the server returns none or leaves out the requested
        // channel. For example, with supported types [A, B, C], accounts for B and C, and A
        // requested, the list becomes [B, C] in SDK order; with no accounts at all it becomes
        // [UNKNOWN].
        if (accountCollection.accountTypes.isEmpty() || !accountCollection.accountTypes.contains(accountType)) {
            // fall back to every supported channel that has an account
            ArrayList<LoginChannel> accountTypes = new ArrayList<>();
            for (LoginChannel type : SdkManager.getChannelData().getChannelTypes()) {
                if (accountCollection.hasAccount(type)) {
                    accountTypes.add(type);
                }
            }
            if (accountTypes.isEmpty()) {
                accountTypes.add(LoginChannel.UNKNOWN);
            }
            accountCollection.accountTypes = accountTypes;
        }

        // Copies the stored login fields but puts in lastToken and the checked channel list;
        // nickname then becomes the requested channel's token, or null when that channel has no
        // credential.
        LoginInfo loginResult = new LoginInfo.Builder(loginInfo.uid, loginInfo.token, loginInfo.accountKey,
                loginInfo.account, loginInfo.loginType,
                accountCollection.lastToken,
                accountCollection.accountTypes)
                .setAction(loginInfo).build();
        loginResult.nickname=accountCollection.getToken(accountType);
        context.helper.getLoginProvider().saveLoginInfo(loginResult);
        return accountCollection;
    }
}
