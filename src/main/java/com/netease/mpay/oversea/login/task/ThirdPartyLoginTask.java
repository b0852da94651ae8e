/*
 * Sends the session name with a client id and secret in one background request and returns the
 * ThirdPartyResult to the callback.
 */
package com.netease.mpay.oversea.login.task;

import android.app.Activity;

import com.netease.mpay.oversea.base.result.TaskResult;
import com.netease.mpay.oversea.common.ApiException;
import com.netease.mpay.oversea.common.BaseTask;
import com.netease.mpay.oversea.common.RequestExecutor;
import com.netease.mpay.oversea.common.TaskCallback;
import com.netease.mpay.oversea.common.model.ThirdPartyResult;
import com.netease.mpay.oversea.login.api.request.ThirdPartyRequest;
import com.netease.mpay.oversea.widget.LoadingDialog;

/**
 * Fetches a third-party result for a client id and secret. The loading dialog shows from
 * construction until the task finishes.
 */
public class ThirdPartyLoginTask extends BaseTask<ThirdPartyResult> {

    String clientId;
    String clientSecret;

    public ThirdPartyLoginTask(Activity activity, String gameId, String token, String clientId, String clientSecret, TaskCallback<ThirdPartyResult> callback) {
        // The token goes to the base task as its key; only the client id and secret are kept here.
        super(activity, gameId, token, callback);
        LoadingDialog.getInstance().show(activity);
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    @Override
    protected void onTaskFinished(TaskResult result, TaskCallback callback) {
        // Dismisses the dialog first, so it is gone before the base handling of the result runs.
        LoadingDialog.getInstance().dismiss();
        super.onTaskFinished(result, callback);
    }

    @Override
    protected ThirdPartyResult run(TaskContext context) throws ApiException {
        return request(context);
    }

    protected ThirdPartyResult request(TaskContext context) throws ApiException {
        RequestExecutor<ThirdPartyResult> loader = new RequestExecutor<>(activity, gameId);
        // The session name is read from the task context at the moment run builds the request.
        ThirdPartyRequest request = new ThirdPartyRequest(context.getSession().name, clientId, clientSecret);
        return loader.fetch(request);
    }
}
