package com.netease.mpay.oversea.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.oversea.MpayFeedbackResult;
import com.netease.mpay.oversea.login.LoginException;
import com.netease.mpay.oversea.network.ApiException;
import com.netease.mpay.oversea.network.ApiRequest;
import com.netease.mpay.oversea.network.ApiResult;
import com.netease.mpay.oversea.network.RequestTask;
import com.netease.mpay.oversea.network.TaskListener;
import com.netease.mpay.oversea.provider.ProviderHub;
import com.netease.mpay.oversea.provider.model.KeyValueRecord;
import com.netease.mpay.oversea.provider.model.LoginInfo;
import com.netease.mpay.oversea.task.api.FeedbackRequest;
import com.netease.mpay.oversea.widget.LoadingManager;

/**
 * Submits user feedback to the server.
 */
public class FeedbackTask extends RequestTask {

    String roleInfo;
    String contact;
    String content;

    public FeedbackTask(Activity activity, String gameId, String roleInfo, String contact, String content, TaskListener listener) {
        super(activity, gameId, null, listener);
        LoadingManager.getInstance().show(activity);
        this.roleInfo = roleInfo;
        this.contact = contact;
        this.content = content;
    }

    /**
     * Runs synchronously on the calling thread, so it must not be called from the main thread.
     */
    public static MpayFeedbackResult submitFeedback(final Activity activity, String gameId, String expectUid, String content) {
        // Parameter errors are checked before login errors, so an empty content string reports
        // ERR_INVALID_PARAMS even when the user is not logged in.
        if (activity == null || activity.isFinishing() || TextUtils.isEmpty(content)) {
            return new MpayFeedbackResult(MpayFeedbackResult.ERR_INVALID_PARAMS,"");
        }

        if (TextUtils.isEmpty(expectUid)) {
            return new MpayFeedbackResult(MpayFeedbackResult.ERR_REQUIRE_LOGIN,"");
        }

        ProviderHub providerHub = new ProviderHub(activity, gameId);

        LoginInfo loginInfo = providerHub.getLoginProvider().getCurrentLogin();
        KeyValueRecord roleInfoRecord = providerHub.getRecordProvider().getRecord();

        // A stored role record with a name, a valid current login and a uid matching expectUid are
        // all required before any request is sent.
        if (roleInfoRecord == null || TextUtils.isEmpty(roleInfoRecord.name) || null == loginInfo || !loginInfo.isValid() || !TextUtils.equals(expectUid, loginInfo.uid)) {
            return new MpayFeedbackResult(MpayFeedbackResult.ERR_REQUIRE_LOGIN,"");
        }

        try {
            new ApiRequest<Void>(activity, gameId).execute(new FeedbackRequest(roleInfoRecord.name, loginInfo.uid, loginInfo.token, content));
            return new MpayFeedbackResult(MpayFeedbackResult.SUCCESS,"");
        }
        catch (ApiException e) {
            ApiResult apiResult = e.getResult();
            // Network failures take priority over the login-error checks below.
            if (apiResult != null && apiResult.isNetworkError()) {
                return new MpayFeedbackResult(MpayFeedbackResult.ERR_NETWORK,"");
            } else {
                if (e instanceof LoginException) {
                    // Only session-expired or invalid-token codes map to ERR_LOGIN_FAILED; other
                    // login errors are reported as server errors.
                    if (LoginException.isSessionExpired(e.code) || LoginException.isTokenInvalid(e.code)) {
                        return new MpayFeedbackResult(MpayFeedbackResult.ERR_LOGIN_FAILED,"");
                    }
                }
                return new MpayFeedbackResult(MpayFeedbackResult.ERR_SERVER_ERROR, apiResult == null ? "" : apiResult.message);
            }
        }
    }

    protected Void submit(RequestTask<Void>.RequestContext context) throws ApiException {
        try {
            // This FeedbackRequest call passes arguments in a different order from the one in
            // submitFeedback.
            new ApiRequest<Void>(activity, gameId).execute(new FeedbackRequest(context.getLoginInfo().uid, roleInfo, contact ,content));
            return null;
        } catch (ApiException e) {
            // Rewraps the error with its result only, so the code and subclass (e.g.
            // LoginException) are not passed on.
            throw new ApiException(e.getResult());
        }
    }

    @Override
    protected Object run(RequestTask.RequestContext context) throws ApiException {
        return submit(context);
    }
}
