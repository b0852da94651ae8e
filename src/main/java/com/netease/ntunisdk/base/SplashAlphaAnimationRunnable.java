/*
 * Wraps the start of a given alpha animation on the StartupDialog's splash view in a Runnable, so
 * the start can be posted rather than run inline.
 */
package com.netease.ntunisdk.base;

import android.view.animation.AlphaAnimation;

final class SplashAlphaAnimationRunnable implements Runnable {
    final StartupDialog dialog;
    final AlphaAnimation animation;

    SplashAlphaAnimationRunnable(StartupDialog dialog, AlphaAnimation animation) {
        this.dialog = dialog;
        this.animation = animation;
    }

    @Override
    public final void run() {
        this.dialog.splashView.startAnimation(this.animation);
    }
}
