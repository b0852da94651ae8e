/*
 * Shows a feedback form to the logged-in user and submits the trimmed text through FeedbackTask
 * with the stored uid and token. onCreate reads FeedbackData from the intent and loads the stored
 * login only when that data is present. With no valid login it skips at once and never sets the
 * layout. Skipping by button or back finishes the activity and reports onFailure. A successful
 * submit finishes and reports onSuccess. Submit errors only show a message, so the form stays open
 * for another try.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.common.ApiResult;
import com.netease.mpay.oversea.common.TaskCallback;
import com.netease.mpay.oversea.common.util.ActivityUtils;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.core.SdkManager;
import com.netease.mpay.oversea.provider.ProviderHub;
import com.netease.mpay.oversea.provider.model.LoginInfo;
import com.netease.mpay.oversea.resource.ResourceHelper;
import com.netease.mpay.oversea.task.FeedbackTask;
import com.netease.mpay.oversea.widget.DialogHelper;
import com.netease.mpay.oversea.widget.WindowHelper;

public class FeedbackPage extends BaseActivity {
    /**
     * Supplies the caller's callback; it is null if the intent extras could not be read.
     */
    private TransmissionData.FeedbackData feedbackData;
    private EditText inputEditText;
    /**
     * Stored login whose uid and token are sent with the feedback.
     */
    private LoginInfo userInfo;
    /**
     * handleError shows the server message only when there is one; otherwise nothing is shown and
     * the form stays open.
     */
    private TaskCallback<Void> submitCallback = new TaskCallback<Void>() {
        @Override
        public void handleError(int i, ApiResult apiResult) {
            if (apiResult != null && !TextUtils.isEmpty(apiResult.message)) {
                FeedbackPage.this.showMessage(apiResult.message);
            }
        }

        @Override
        public void onSuccess(Void r2) {
            if (FeedbackPage.this.resultHandler != null) {
                FeedbackPage.this.resultHandler.finishActivity();
            }
            // The activity is finished before the caller is told of success.
            if (FeedbackPage.this.feedbackData != null && FeedbackPage.this.feedbackData.getCallback() != null) {
                FeedbackPage.this.feedbackData.getCallback().onSuccess();
            }
        }
    };

    public FeedbackPage(Activity activity) {
        super(activity);
    }

    /**
     * Only reachable once onCreate has wired the buttons, which happens after userInfo was checked
     * valid, so userInfo is set here. Text rejected by ActivityUtils.isValidText is not sent; a
     * dialog shows the editor title string instead.
     */
    private void submitFeedback() {
        String trim = this.inputEditText.getText().toString().trim();
        if (ActivityUtils.isValidText(trim)) {
            new FeedbackTask(this.activity, SdkManager.getInstance().getGameId(), this.userInfo.uid, this.userInfo.token, trim, this.submitCallback).execute();
        } else {
            DialogHelper.DialogBuilder.createMessage(this.activity, this.activity.getString(R.string.netease_mpay_oversea__improve_user_experience_editor_title)).show();
        }
    }

    private void showMessage(String str) {
        DialogHelper.DialogBuilder.createMessage(this.activity, str).show();
    }

    /**
     * Finishes first, then reports onFailure to the caller. onCreate also takes this path when it
     * finds no valid login.
     */
    private void skipFeedback() {
        if (this.resultHandler != null) {
            this.resultHandler.finishActivity();
        }
        TransmissionData.FeedbackData feedbackData = this.feedbackData;
        if (feedbackData != null && feedbackData.getCallback() != null) {
            this.feedbackData.getCallback().onFailure();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = this.activity.getIntent();
        try {
            this.feedbackData = (TransmissionData.FeedbackData) intent.getBundleExtra("data").getParcelable("data");
        } catch (Exception e) {
            Logger.log(e);
        }
        // The login provider is queried only when feedbackData was read. Otherwise userInfo stays
        // null and the check below skips.
        this.userInfo = this.feedbackData != null ? new ProviderHub(this.activity, SdkManager.getInstance().getGameId()).getLoginProvider().getLoginInfo() : null;
        LoginInfo loginInfo = this.userInfo;
        if (loginInfo == null || !loginInfo.isValid()) {
            skipFeedback();
            return;
        }
        this.activity.setContentView(R.layout.netease_mpay_oversea__feedback);
        this.activity.findViewById(ResourceHelper.getInstance().getId(R.id.netease_mpay_oversea__skip)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeedbackPage.this.skipFeedback();
            }
        });
        this.activity.findViewById(ResourceHelper.getInstance().getId(R.id.netease_mpay_oversea__submit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeedbackPage.this.submitFeedback();
            }
        });
        this.inputEditText = (EditText) this.activity.findViewById(ResourceHelper.getInstance().getId(R.id.netease_mpay_oversea__input));
        // The keyboard's editor action submits the same way as the submit button.
        this.inputEditText.setOnEditorActionListener(new WindowHelper.EditorActionListener() {
            @Override
            protected void onEditorAction(TextView textView) {
                FeedbackPage.this.submitFeedback();
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // Back counts as skipping and always returns true.
        skipFeedback();
        return true;
    }
}
