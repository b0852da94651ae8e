/*
 * Requests a TokenResult using only the current session name, with no key, no dialog and no local
 * save.
 */
package com.netease.mpay.oversea.login.task;

import android.app.Activity;

import com.netease.mpay.oversea.login.api.model.TokenResult;
import com.netease.mpay.oversea.common.ApiException;
import com.netease.mpay.oversea.common.BaseTask;
import com.netease.mpay.oversea.common.RequestExecutor;
import com.netease.mpay.oversea.common.TaskCallback;
import com.netease.mpay.oversea.login.api.request.TokenRequest;

public class TokenTask extends BaseTask<TokenResult> {

    public TokenTask(Activity activity, String gameId,
                       TaskCallback<TokenResult> callback) {
        // The base key is null; the only input the request gets is the session name read at run
        // time.
        super(activity, gameId, null, callback);

    }

    @Override
    protected TokenResult run(TaskContext context) throws ApiException {
        return request(context);
    }

    protected TokenResult request(TaskContext context) throws ApiException {
        RequestExecutor<TokenResult> loader = new RequestExecutor<>(activity, gameId);
        TokenRequest request = new TokenRequest(context.getSession().name);
        return loader.fetch(request);
    }
}
