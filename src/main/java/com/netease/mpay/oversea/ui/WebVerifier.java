/*
 * Runs a web verification as a blocking call. verify posts a runnable to the UI thread that
 * launches VerifyWebPage, then waits on lock until the page's callback notifies it. onSuccess
 * stores the token and sets success; onCancel only wakes the waiter, so verify then throws the
 * constructor's error with alerts turned off. Since the wait blocks the calling thread, verify has
 * to run on a thread other than the UI thread that must execute the runnable.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.oversea.common.AlertMode;
import com.netease.mpay.oversea.common.ApiResult;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.common.ApiException;

public class WebVerifier {

    private Activity activity;
    private final Object lock;
    private boolean success;
    private String result;
    private ApiResult error;

    public WebVerifier(ApiResult error, Activity activity) {
        this.activity = activity;
        lock = new Object();
        success = false;
        result = null;
        this.error = error;
    }

    /**
     * 打开验证页面并阻塞等待结果
     *
     * @return 验证成功时返回结果， 否则抛Exception
     */
    public String verify(String url) throws ApiException {
        // A null or empty url throws NullPointerException rather than an ApiException.
        if (TextUtils.isEmpty(url)) {
            throw new NullPointerException();
        }

        activity.runOnUiThread(new VerifyRunnable(url));

        synchronized (lock) {
            try {
                // If the wait is interrupted, the interruption is only logged and the success
                // check below still decides the outcome.
                lock.wait();
            } catch (InterruptedException e) {
                Logger.log(e);
            }
        }
        if (!success) {
            // Marks the error as not to be alerted before it is thrown.
            error.alertType = AlertMode.NO_ALERTER;
            throw new ApiException(error);
        }
        return result;
    }

    private class VerifyRunnable implements Runnable {
        private String url;

        public VerifyRunnable(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            WebVerifier.VerifyCallback loginCallback = new VerifyCallback() {

                @Override
                public void onSuccess(String sToken) {
                    // success and result are written under the lock before notify, so verify sees
                    // them once it wakes.
                    synchronized (lock) {
                        success = true;
                        result = sToken;
                        lock.notify();
                    }
                }

                @Override
                public void onCancel() {
                    synchronized (lock) {
                        lock.notify();
                    }
                }
            };
            VerifyWebPage.start(activity, new TransmissionData.VerifyWebData(url, loginCallback));
        }
    }

    public interface VerifyCallback {
        void onSuccess(String nt_data);

        void onCancel();
    }
}
