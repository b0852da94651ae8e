/*
 * Wraps a single Dialog for one use: show() can be called any number of times until destroy().
 * After destroy(), both methods do nothing.
 */
package com.netease.unisdk.gmbridge5.view;

import android.app.Dialog;
import android.content.Context;

import com.netease.unisdk.gmbridgelib.R;

/**
 * The spinner shown while the bridge waits for the game's token.
 */
public class LoadingDialog {

    private Dialog mDialog;

    public LoadingDialog(Context context) {
        mDialog = new Dialog(context, R.style.uni_gm_dialog);
        mDialog.setContentView(R.layout.uni_gm_loading_dialog);
        // Touches outside the spinner do not close it. The Dialog default still lets the back key
        // cancel it.
        mDialog.setCanceledOnTouchOutside(false);
    }

    public void show() {
        // Skipped while already showing, and after destroy().
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void destroy() {
        if (mDialog != null) {
            mDialog.dismiss();
            // Dropping the reference is what turns later calls into no-ops. A new LoadingDialog is
            // needed to show the spinner again.
            mDialog = null;
        }
    }
}
