/*
 * Dismisses the StartupDialog's splash dialog when an animation ends. It checks isShowing first,
 * so a dialog that is already closed is not dismissed again.
 */
package com.netease.ntunisdk.base;

import android.view.animation.Animation;

final class SplashDismissAnimationListener implements Animation.AnimationListener {
    final StartupDialog dialog;

    SplashDismissAnimationListener(StartupDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        UniSdkUtils.i("UniSDK Base", "onAnimationEnd!");
        if (this.dialog.splashDialog.isShowing()) {
            this.dialog.splashDialog.dismiss();
        }

    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
