/*
 * Runs as a BaseTask whose result is a UserCenterConfig. The uid and token are kept from
 * construction, and the uid is also passed to BaseTask. run builds a TabConfigRequest from the
 * task context's record name and the stored uid and token, and RequestExecutor fetches it. Any
 * ApiException is left to BaseTask and the callback.
 */
package com.netease.mpay.oversea.usercenter;

import android.app.Activity;

import com.netease.mpay.oversea.common.ApiException;
import com.netease.mpay.oversea.common.BaseTask;
import com.netease.mpay.oversea.common.RequestExecutor;
import com.netease.mpay.oversea.config.TabConfigRequest;
import com.netease.mpay.oversea.config.UserCenterConfig;
import com.netease.mpay.oversea.login.task.LoginCallbackAdapter;

/**
 * Loads the user center's tabs for the device and the logged-in user (TabConfigRequest).
 */
public class AccountLoader extends BaseTask<UserCenterConfig> {
    private final String uid;
    private final String token;

    public AccountLoader(Activity activity, String gameId, String uid, String token, LoginCallbackAdapter<UserCenterConfig> callback) {
        super(activity, gameId, uid, callback);
        this.uid = uid;
        this.token = token;
    }

    @Override
    protected UserCenterConfig run(TaskContext context) throws ApiException {
        // The record's name comes from the TaskContext at run time, not from the constructor.
        return new RequestExecutor<UserCenterConfig>(activity, gameId).fetch(new TabConfigRequest(context.getRecord().name, uid, token));
    }
}
