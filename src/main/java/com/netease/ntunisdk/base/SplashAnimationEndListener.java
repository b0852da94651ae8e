/*
 * Finishes the startup activity once a splash animation ends. Start and repeat events are ignored,
 * and the end event hides the given layout before closing the activity.
 */
package com.netease.ntunisdk.base;

import android.view.animation.Animation;
import android.widget.RelativeLayout;

final class SplashAnimationEndListener implements Animation.AnimationListener {
    final StartupActivity activity;
    final RelativeLayout layout;

    SplashAnimationEndListener(StartupActivity activity, RelativeLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        UniSdkUtils.i("UniSDK Base", "onAnimationEnd!");
        // 8 is View.GONE, so the layout stops taking space as well as becoming invisible.
        this.layout.setVisibility(8);
        this.activity.finish();
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
