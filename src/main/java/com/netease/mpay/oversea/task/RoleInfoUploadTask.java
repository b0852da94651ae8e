/*
 * Uploads a role id and role info for a logged-in user as a BaseTask that starts itself from its
 * constructor. run validates the inputs and sends the request with the login's uid and token. The
 * reply or the error goes to the caller's UploadCallback, together with a message string whose
 * value depends on how far upload got.
 */
package com.netease.mpay.oversea.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.common.ApiException;
import com.netease.mpay.oversea.common.RequestExecutor;
import com.netease.mpay.oversea.common.ApiResult;
import com.netease.mpay.oversea.common.BaseTask;
import com.netease.mpay.oversea.base.result.TaskResult;
import com.netease.mpay.oversea.common.TaskCallback;
import com.netease.mpay.oversea.provider.model.LoginInfo;
import com.netease.mpay.oversea.task.api.RoleInfoUploadRequest;
import com.netease.mpay.oversea.task.api.RoleUploadResponse;

public class RoleInfoUploadTask extends BaseTask {

    public interface UploadCallback {
        void onSuccess(RoleUploadResponse data, String message);
        void onFailure(int code, String message, String details);
    }

    private String roleInfo;
    private UploadCallback callback;
    private String roleId;
    private String message;
    private LoginInfo serverInfo;

    public RoleInfoUploadTask(Activity activity, String gameId, LoginInfo serverInfo, String roleId, String roleInfo, UploadCallback callback) {
        // The uid, or null without login info, goes to BaseTask; no TaskCallback is passed,
        // because results go through UploadCallback instead.
        super(activity, gameId, serverInfo!=null?serverInfo.uid:null, null);
        this.roleInfo = roleInfo;
        this.callback = callback;
        this.serverInfo = serverInfo;
        this.roleId = roleId;
        // The warning text is the default message and is replaced only after a successful request.
        this.message = this.activity.getString(R.string.netease_mpay_oversea__warnning);
        // prepare, checkParams and start run inside the constructor, so every field must be set
        // above this point, and creating the object launches the upload.
        super.prepare();
        super.checkParams();
        super.start();
    }

    protected RoleUploadResponse upload(BaseTask<RoleUploadResponse>.TaskContext context) throws ApiException {
        RoleUploadResponse response;
        // Null role info, and an empty or null role id, each fail before any request, with
        // localized text as the ApiResult.
        if(roleInfo == null){
            throw new ApiException(new ApiResult(activity.getString(R.string.netease_mpay_oversea__role_info_empty)));
        }

        if(TextUtils.isEmpty(roleId)){
            throw new ApiException(new ApiResult(activity.getString(R.string.netease_mpay_oversea__role_id_empty)));
        }

        try {
            response = new RequestExecutor<RoleUploadResponse>(activity, gameId).fetch(new RoleInfoUploadRequest(context.getSession().name, serverInfo.uid, serverInfo.token, roleId, roleInfo));
            message = activity.getString(R.string.netease_mpay_oversea__role_uploaded);
            return response;
        } catch (ApiException e) {
            throw new ApiException(e.getResult());
        } catch (Exception e){
            throw new ApiException(new ApiResult());
        }
    }

    @Override
     protected void onTaskFinished(TaskResult result, TaskCallback listener) {
        // The listener passed in is ignored; an adapter forwards BaseTask's outcome to
        // UploadCallback and adds message, which on the failure paths in upload is still the
        // warning text.
        super.onTaskFinished(result, new TaskCallback<RoleUploadResponse>() {
            @Override
            public void handleError(int code, ApiResult response) {
                if (callback != null) {
                    callback.onFailure(code, response.message, message);
                }
            }

            @Override
            public void onSuccess(RoleUploadResponse data) {
                if (callback != null) {
                    callback.onSuccess(data, message);
                }
            }
        });
    }

    @Override
    protected Object run(BaseTask.TaskContext context) throws ApiException {
        return upload(context);
    }
}
