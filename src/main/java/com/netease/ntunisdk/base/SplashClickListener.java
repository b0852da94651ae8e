/*
 * Forwards clicks on the splash to an optional OnClickSplashFinishListener. When the listener is
 * null, a click does nothing and is not logged.
 */
package com.netease.ntunisdk.base;

import android.view.View;

final class SplashClickListener implements View.OnClickListener {
    final StartupDialog dialog;
    final StartupDialog.OnClickSplashFinishListener listener;

    SplashClickListener(StartupDialog dialog, StartupDialog.OnClickSplashFinishListener listener) {
        this.dialog = dialog;
        this.listener = listener;
    }

    @Override
    public final void onClick(View v) {
        if (this.listener != null) {
            UniSdkUtils.d("UniSDK Base", "click splash");
            this.listener.onClickSplash();
        }

    }
}
