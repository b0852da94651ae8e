/*
 * Sends an order request that links the signed-in user to another login channel, then merges the
 * server's reply into the stored login info. The constructor shows a loading dialog and keeps the
 * account id, secret and channel. run calls requestOrder, which sends the request, builds
 * orderResult from the current login plus the reply, and returns the TokenInfo. onTaskFinished
 * saves orderResult after a success, either at once or after the storage permission screen, then
 * dismisses the dialog and hands the result to the base class.
 */
package com.netease.mpay.oversea.login.task;

import android.Manifest;
import android.app.Activity;
import android.support.annotation.NonNull;

import com.netease.mpay.oversea.common.ApiException;
import com.netease.mpay.oversea.common.RequestExecutor;
import com.netease.mpay.oversea.common.BaseTask;
import com.netease.mpay.oversea.common.TaskCallback;
import com.netease.mpay.oversea.base.result.TaskResult;
import com.netease.mpay.oversea.common.util.ActivityUtils;
import com.netease.mpay.oversea.core.SdkManager;
import com.netease.mpay.oversea.account.model.AccountCollection;
import com.netease.mpay.oversea.account.model.TokenInfo;
import com.netease.mpay.oversea.login.api.request.OrderRequest;
import com.netease.mpay.oversea.provider.ProviderHub;
import com.netease.mpay.oversea.provider.model.LoginChannel;
import com.netease.mpay.oversea.provider.model.LoginInfo;
import com.netease.mpay.oversea.ui.StoragePermissionActivity;
import com.netease.mpay.oversea.widget.LoadingDialog;

import java.util.ArrayList;

public class OrderTask extends BaseTask<TokenInfo> {
    private LoginChannel accountType;
    private String accountId;
    private String secret;
    /**
     * Written by requestOrder and read by onTaskFinished; it stays null if the request throws
     * before the builder runs.
     */
    private LoginInfo orderResult;

    public OrderTask(Activity activity, String tag, String accountId, String secret, LoginChannel accountType, LoginCallbackAdapter<TokenInfo> callback) {
        super(activity, tag, accountId, callback);
        // The dialog opens here and closes only in onTaskFinished, so each constructed task must
        // reach that method.
        LoadingDialog.getInstance().show(activity);

        this.accountId = accountId;
        this.secret = secret;
        this.accountType = accountType;
    }

    protected TokenInfo requestOrder(TaskContext loginStateHelper)
            throws ApiException {
        OrderRequest orderRequest = new OrderRequest(loginStateHelper.getDevice().deviceId, accountId,
                secret, accountType.getValue());
        RequestExecutor<TokenInfo> gameApiRequest = new RequestExecutor<>(activity, gameId);
        TokenInfo orderResponse = gameApiRequest.fetch(orderRequest);

        LoginInfo current = loginStateHelper.providerHub.getLoginProvider().getLoginInfo();
        ArrayList<LoginChannel> accounts = orderResponse.getAccountTypes();
        // The previous login type is kept unless it equals the requested channel, where it becomes
        // UNKNOWN; for example, current GUEST with accountType GUEST gives UNKNOWN.
        LoginInfo.Builder builder = new LoginInfo.Builder(current.uid, current.token, current.accountKey, orderResponse.getUid(),
                current.loginType == accountType ? LoginChannel.UNKNOWN : current.loginType,
                orderResponse.getToken(), accounts);
        orderResult = builder.setAction(current).setOverrideType(accountType).build();

        AccountCollection ac = SdkManager.getChannelData().getLoginInfo(current.uid);
        if (ac != null) {
            // The nickname comes from the stored account collection for the current uid, keyed by
            // the merged login type.
            orderResult.nickname = ac.getToken(orderResult.loginType);
        }

        return orderResponse;
    }

    @Override
    protected void onTaskFinished(@NonNull TaskResult result, TaskCallback userCallback) {
        if (result.success) {

            // Because && binds tighter than ||, the info is saved at once if the result is not a
            // guest login, permission was already requested, requesting is disabled, or storage
            // write permission is held; only a guest result with none of these goes to the
            // permission screen.
            if (orderResult != null && orderResult.loginType != LoginChannel.GUEST || SdkManager.getSettings().hasRequestPermission ||
                    !SdkManager.getInstance().isEnableRequestPermission()
                    || ActivityUtils.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                new ProviderHub(activity, gameId).getLoginProvider().saveLoginInfo(orderResult);
            } else {
                StoragePermissionActivity.start(activity, new StoragePermissionActivity.PermissionCallback() {
                    @Override
                    public void onResult(boolean hasPermission) {
                        // The info is saved whether or not permission was granted.
                        new ProviderHub(activity, gameId).getLoginProvider().saveLoginInfo(orderResult);
                    }
                });
            }
        }

        LoadingDialog.getInstance().dismiss();

        // The base callback runs after the dialog is dismissed.
        super.onTaskFinished(result, userCallback);
    }

    @Override
    protected Object run(TaskContext loginStateHelper)
            throws ApiException {
        return requestOrder(loginStateHelper);
    }
}
