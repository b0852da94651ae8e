package com.netease.mpay.oversea.widget;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The one progress dialog the SDK shows while it waits for the server.
 */
public class LoadingDialog {
    /**
     * One instance shared by every activity, so dismiss closes whatever dialog was last shown.
     */
    private static LoadingDialog instance;
    private ProgressDialog dialog;

    public static synchronized LoadingDialog getInstance() {
        if (instance == null) {
            instance = new LoadingDialog();
        }
        return instance;
    }

    /**
     * A finishing or null activity gets no dialog. Any previous dialog is closed first, so at most
     * one shows.
     */
    public void show(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dismiss();
        dialog = new ProgressDialog(activity);
        // Back cannot close it; only dismiss() can.
        dialog.setCancelable(false);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (RuntimeException ignored) {
                // the window of a finished activity is already gone
            }
            // Cleared even when dismiss threw, so a dead dialog is never reused.
            dialog = null;
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }
}
