/*
 * Hosts a web page for verification and reports its outcome to a VerifyCallback. The data comes
 * from the constructor or, if that is null, from the intent's "data" bundle, and parseIntent
 * requires a non-empty url in it. A PageView loads the url; a string result goes to the callback's
 * onSuccess, and any other outcome, including a setup failure, goes to onCancel. Both paths notify
 * the callback when one is set and then finish the activity.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.netease.mpay.oversea.ActivityLauncher;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.common.ApiResult;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.account.model.AccountInfo;
import com.netease.mpay.oversea.widget.WindowHelper;

public class VerifyWebPage extends BaseActivity {
    private String url;
    private PageView webController;

    protected TransmissionData.VerifyWebData verifyData;

    public static void start(Activity activity, TransmissionData.VerifyWebData verifyData) {
        ActivityLauncher.launch(activity, -1, 32, verifyData);
    }

    public VerifyWebPage(Activity activity, TransmissionData.VerifyWebData verifyData) {
        super(activity);
        this.verifyData = verifyData;
    }

    /**
     * The callback may be null; the activity finishes either way.
     */
    private void finishWithResult(String sToken) {
        WebVerifier.VerifyCallback callback = verifyData.getCallback();
        if (callback != null) {
            callback.onSuccess(sToken);
        }
        activity.finish();
    }

    private void finishWithCancel() {
        WebVerifier.VerifyCallback callback = verifyData.getCallback();
        if (callback != null) {
            callback.onCancel();
        }
        activity.finish();
    }

    protected String getVerifyUrl() {
        if (verifyData != null  && !TextUtils.isEmpty(verifyData.url)) {
            return verifyData.url;
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // On failure parseIntent has already cancelled and finished the activity, so nothing more
        // is done here.
        boolean parseSucceed = parseIntent(activity.getIntent());
        if (!parseSucceed) {
            return;
        }

        webController = new PageView(activity);
        webController.setUrl(url);
        webController.setCallback(new PageView.Callback() {
            @Override
            public void onSuccess(String result) {
                finishWithResult(result);
            }

            @Override
            public void onSuccess(AccountInfo accountInfo) {
                // A result carrying account info counts as a cancel; only a string result is
                // passed on as success.
                finishWithCancel();
            }

            @Override
            public void onCancel() {
                finishWithCancel();
            }

            @Override
            public void onFailure(int reason, ApiResult result) {
                finishWithCancel();
            }
        });

        // When createView yields no view, control falls through to the cancel below, so the caller
        // is not left waiting.
        if (webController != null) {
            View view = webController.createView(R.layout.netease_mpay_oversea__web, null);
            if (view != null) {
                activity.setContentView(view);
                webController.onShow();
                return;
            }
        }

        finishWithCancel();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            try {
                // Any error from dismissing the loading indicator is ignored.
                WindowHelper.dismissLoading(activity);
            } catch (Throwable e) {
            }
        }
    }

    protected boolean parseIntent(Intent intent) {
        // Data given to the constructor takes precedence; the intent is read only when none was
        // given.
        if (verifyData == null) {
            try {
                Bundle bundle = intent.getBundleExtra("data");
                verifyData = bundle.getParcelable("data");
            } catch (Exception e) {
                Logger.log(e);
            }
        }

        if (verifyData == null) {
            finishWithCancel();
            return false;
        }
        // A null or empty url cancels, so the page never loads without an address.
        url = getVerifyUrl();
        if (TextUtils.isEmpty(url)) {
            finishWithCancel();
            return false;
        }
        return true;
    }

    @Override
    public boolean onBackPressed() {
        // Back presses are handed to the PageView, which decides whether they are consumed.
        return webController.onBackPressed();
    }

}
