/*
 * Sends feedback to the server in two ways: a background task whose run step forwards a session
 * name, role info, contact and content, and static calls that send the request inline and map
 * every outcome to an MpayFeedbackResult code. The static path checks its arguments first. It then
 * checks that the stored login matches the expected uid and that a device record with a name
 * exists, before any request is made. uploadEmail packs an email and a message as JSON and reuses
 * submitFeedback.
 */
package com.netease.mpay.oversea.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.oversea.MpayFeedbackResult;
import com.netease.mpay.oversea.login.LoginException;
import com.netease.mpay.oversea.common.ApiException;
import com.netease.mpay.oversea.common.RequestExecutor;
import com.netease.mpay.oversea.common.ApiResult;
import com.netease.mpay.oversea.common.BaseTask;
import com.netease.mpay.oversea.common.TaskCallback;
import com.netease.mpay.oversea.provider.ProviderHub;
import com.netease.mpay.oversea.provider.model.KeyValueRecord;
import com.netease.mpay.oversea.provider.model.LoginInfo;
import com.netease.mpay.oversea.task.api.FeedbackRequest;
import com.netease.mpay.oversea.widget.LoadingDialog;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Submits user feedback to the server.
 */
public class FeedbackTask extends BaseTask {

    String roleInfo;
    String contact;
    String content;

    /**
     * Shows the shared loading dialog as soon as the task is constructed, so building one has a
     * visible effect before it runs.
     */
    public FeedbackTask(Activity activity, String gameId, String roleInfo, String contact, String content, TaskCallback listener) {
        super(activity, gameId, null, listener);
        LoadingDialog.getInstance().show(activity);
        this.roleInfo = roleInfo;
        this.contact = contact;
        this.content = content;
    }

    public static MpayFeedbackResult submitFeedback(final Activity activity, String gameId, String expectUid, String content) {
        if (activity == null || activity.isFinishing() || TextUtils.isEmpty(content)) {
            return new MpayFeedbackResult(MpayFeedbackResult.ERR_INVALID_PARAMS,"");
        }

        if (TextUtils.isEmpty(expectUid)) {
            return new MpayFeedbackResult(MpayFeedbackResult.ERR_REQUIRE_LOGIN,"");
        }

        // A new ProviderHub reads the stored login and the device record for this game id.
        ProviderHub providerHub = new ProviderHub(activity, gameId);

        LoginInfo loginInfo = providerHub.getLoginProvider().getCurrentLogin();
        KeyValueRecord roleInfoRecord = providerHub.getDeviceProvider().getRecord();

        // Each of these cases gives ERR_REQUIRE_LOGIN: no device record, a record with an empty
        // name, no login or an invalid one, or a login for another uid, e.g. expectUid "a" with a
        // stored uid "b".
        if (roleInfoRecord == null || TextUtils.isEmpty(roleInfoRecord.name) || null == loginInfo || !loginInfo.isValid() || !TextUtils.equals(expectUid, loginInfo.uid)) {
            return new MpayFeedbackResult(MpayFeedbackResult.ERR_REQUIRE_LOGIN,"");
        }

        try {
            // The record's name, uid, token and content form the request; returning normally from
            // fetch counts as success, and no reply data is read.
            new RequestExecutor<Void>(activity, gameId).fetch(new FeedbackRequest(roleInfoRecord.name, loginInfo.uid, loginInfo.token, content));
            return new MpayFeedbackResult(MpayFeedbackResult.SUCCESS,"");
        }
        catch (ApiException e) {
            ApiResult apiResult = e.getResult();
            // Network errors are checked first, so they take precedence over any login-related
            // code.
            if (apiResult != null && apiResult.isNetworkError()) {
                return new MpayFeedbackResult(MpayFeedbackResult.ERR_NETWORK,"");
            } else {
                if (e instanceof LoginException) {
                    // Only a LoginException with an expired-session or invalid-token code becomes
                    // ERR_LOGIN_FAILED; any other LoginException falls through to
                    // ERR_SERVER_ERROR.
                    if (LoginException.isSessionExpired(e.code) || LoginException.isTokenInvalid(e.code)) {
                        return new MpayFeedbackResult(MpayFeedbackResult.ERR_LOGIN_FAILED,"");
                    }
                }
                // The server's message is passed on when a result exists, otherwise an empty
                // string.
                return new MpayFeedbackResult(MpayFeedbackResult.ERR_SERVER_ERROR, apiResult == null ? "" : apiResult.message);
            }
        }
    }

    /**
     * Sends an email address and a message as the current user's feedback, on the calling thread.
     */
    public static MpayFeedbackResult uploadEmail(Activity activity, String gameId, String email, String message) {
        if (activity == null || TextUtils.isEmpty(email)) {
            return new MpayFeedbackResult(MpayFeedbackResult.ERR_INVALID_PARAMS, "");
        }
        // With no current login the uid passed on is null, so submitFeedback answers
        // ERR_REQUIRE_LOGIN without making a request.
        LoginInfo loginInfo = new ProviderHub(activity, gameId).getLoginProvider().getCurrentLogin();
        HashMap<String, String> content = new HashMap<>();
        content.put("email", email);
        content.put("message", message);
        // The map becomes a JSON object string with the keys email and message, and that string is
        // the feedback content sent.
        return submitFeedback(activity, gameId, loginInfo == null ? null : loginInfo.uid, new JSONObject(content).toString());
    }

    /**
     * Builds the request from the session name in the task context plus the three strings stored
     * by the constructor.
     */
    protected Void submit(BaseTask<Void>.TaskContext context) throws ApiException {
        try {
            new RequestExecutor<Void>(activity, gameId).fetch(new FeedbackRequest(context.getSession().name, roleInfo, contact ,content));
            return null;
        } catch (ApiException e) {
            // Rethrown as a plain ApiException built from the same result, so a subclass such as
            // LoginException does not reach BaseTask as that subclass.
            throw new ApiException(e.getResult());
        }
    }

    @Override
    protected Object run(BaseTask.TaskContext context) throws ApiException {
        return submit(context);
    }
}
