package com.netease.ntunisdk.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

/**
 * The second splash (SPLASH_SECOND = 1): shown over the game once init has finished and kept until
 * the game calls ntCloseFlash. SPLASH_COLOR colours it; SPLASH_TYPE 1 plays the raw video
 * unisdk_splash_media instead of the unisdk_splash picture.
 */
public final class StartupDialog {

    public interface OnClickSplashFinishListener {
        void onClickSplash();
    }

    public interface StartupFinishListener {
        void finishListener();
    }

    static final String TAG = "UniSDK Base";
    static final int SPLASH_COLOR_DEFAULT = Color.WHITE;
    static final long FADE_OUT_MS = 500L;

    /**
     * Set on the UI thread by popStartupSecond; each call replaces the instance before it.
     */
    static StartupDialog instance;

    Dialog splashDialog;
    View splashView;
    private final boolean media;

    private StartupDialog(Context context) {
        GamerInterface sdk = SdkMgr.getInst();
        String color = sdk.getPropStr("SPLASH_COLOR");
        RelativeLayout layout = new RelativeLayout(context);
        // SPLASH_COLOR goes through Color.parseColor, e.g. "#FF0000"; a value it cannot parse
        // throws IllegalArgumentException.
        layout.setBackgroundColor(TextUtils.isEmpty(color) ? SPLASH_COLOR_DEFAULT : Color.parseColor(color));
        RelativeLayout.LayoutParams center = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        center.addRule(RelativeLayout.CENTER_IN_PARENT);
        String pkg = context.getPackageName();
        // Any SPLASH_TYPE other than 1, including the default 0, shows the picture.
        media = sdk.getPropInt("SPLASH_TYPE", 0) == 1;
        if (media) {
            VideoView videoView = new VideoView(context);
            videoView.setOnPreparedListener(new VideoPreparedListener(this, videoView));
            videoView.setOnErrorListener(new MediaErrorListener(this));
            videoView.setVideoURI(Uri.parse("android.resource://" + pkg + "/"
                    + context.getResources().getIdentifier("unisdk_splash_media", "raw", pkg)));
            layout.addView(videoView, center);
        } else {
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(context.getResources().getIdentifier("unisdk_splash", "drawable", pkg));
            layout.addView(imageView, center);
        }
        splashView = layout;
        splashDialog = new Dialog(context, android.R.style.Theme_NoTitleBar_Fullscreen);
        // Back does not close the splash; the game closes it through ntCloseFlash.
        splashDialog.setCancelable(false);
        splashDialog.setContentView(layout);
    }

    /**
     * May be called off the UI thread (from an init callback); the context must be an Activity. A
     * click on the splash goes to listener.
     */
    public static void popStartupSecond(final Context context, final OnClickSplashFinishListener listener) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Built here and not in the caller, because the views and the Dialog must be
                // created on the UI thread.
                instance = new StartupDialog(context);
                instance.splashView.setOnClickListener(new SplashClickListener(instance, listener));
                instance.splashDialog.show();
            }
        });
    }

    /**
     * Runs on the UI thread. A picture fades out before the dialog goes; a video cannot fade, so
     * its dialog is dismissed at once.
     */
    public static void ntCloseFlash() {
        // Also reached when ntCloseFlash comes before the task posted by popStartupSecond has run.
        if (instance == null) {
            UniSdkUtils.w(TAG, "ntCloseFlash: no splash shown");
            return;
        }
        if (instance.media) {
            new DismissDialogRunnable().run();
            return;
        }
        AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
        fadeOut.setDuration(FADE_OUT_MS);
        fadeOut.setFillAfter(true);
        fadeOut.setAnimationListener(new SplashDismissAnimationListener(instance));
        // Posted to the view, so the fade starts from its UI queue after the work in hand.
        instance.splashView.post(new SplashAlphaAnimationRunnable(instance, fadeOut));
    }
}
