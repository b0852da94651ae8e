/*
 * Runs one background request that sends a caller-supplied token together with the current session
 * name and returns an AuthTokenResult; it shows no dialog and saves nothing locally.
 */
package com.netease.mpay.oversea.login.task;

import android.app.Activity;

import com.netease.mpay.oversea.login.api.model.AuthTokenResult;
import com.netease.mpay.oversea.common.ApiException;
import com.netease.mpay.oversea.common.BaseTask;
import com.netease.mpay.oversea.common.RequestExecutor;
import com.netease.mpay.oversea.common.TaskCallback;
import com.netease.mpay.oversea.login.api.request.AuthTokenRequest;

public class AuthTokenTask extends BaseTask<AuthTokenResult> {
    private String authToken;

    public AuthTokenTask(Activity activity, String gameId, String key, String token,
                       TaskCallback<AuthTokenResult> callback) {
        super(activity, gameId, key, callback);

        // The base task keeps the key, while this token is the value the request carries.
        this.authToken = token;

    }

    @Override
    protected AuthTokenResult run(TaskContext context) throws ApiException {
        return request(context);
    }

    protected AuthTokenResult request(TaskContext context) throws ApiException {
        RequestExecutor<AuthTokenResult> loader = new RequestExecutor<>(activity, gameId);
        // The session is read from the task context only when run builds the request.
        AuthTokenRequest request = new AuthTokenRequest(context.getSession().name, authToken);
        return loader.fetch(request);
    }
}
