package com.netease.ntunisdk.base;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * The app's launcher: shows the splash picture, fades it out and finishes, and on finishing starts
 * the game activity whose class name is given by the intent extra LAUNCHER_NAME or, when the
 * intent has none, by this activity's manifest meta-data LAUNCHER_NAME.
 */
public class StartupActivity extends Activity {

    public interface StartupFinishListener {
        void finishListener();
    }

    public static final String LAUNCHER_NAME = "LAUNCHER_NAME";
    /**
     * How long the splash stays fully shown before the fade starts.
     */
    static final long SPLASH_TIME_MS = 2000L;

    private boolean gameStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RelativeLayout layout = new RelativeLayout(this);
        layout.setBackgroundColor(StartupDialog.SPLASH_COLOR_DEFAULT);
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(getResources().getIdentifier("unisdk_splash", "drawable", getPackageName()));
        RelativeLayout.LayoutParams center = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        center.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(imageView, center);
        setContentView(layout);

        AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
        // The fade starts after SPLASH_TIME_MS and lasts FADE_OUT_MS, so it ends 2000 + 500 = 2500
        // ms after start.
        fadeOut.setStartOffset(SPLASH_TIME_MS);
        fadeOut.setDuration(StartupDialog.FADE_OUT_MS);
        // Keeps the layout at alpha 0 once the fade ends instead of letting it snap back.
        fadeOut.setFillAfter(true);
        fadeOut.setAnimationListener(new SplashAnimationEndListener(this, layout));
        layout.startAnimation(fadeOut);
    }

    /**
     * The splash ends in finish() (also when the user leaves it with back), and the game starts then.
     */
    @Override
    public void finish() {
        // finish() can run more than once (back, then the fade's end); the flag makes sure the
        // game starts only once.
        if (!gameStarted) {
            gameStarted = true;
            startGame();
        }
        super.finish();
    }

    private void startGame() {
        String name = getIntent().getStringExtra(LAUNCHER_NAME);
        // The intent extra wins over the meta-data; an empty extra counts as absent.
        if (TextUtils.isEmpty(name)) {
            try {
                ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
                if (info.metaData != null) {
                    name = info.metaData.getString(LAUNCHER_NAME);
                }
            } catch (PackageManager.NameNotFoundException e) {
                UniSdkUtils.e(StartupDialog.TAG, "StartupActivity: " + e.getMessage());
            }
        }
        // Without a name the splash just closes and nothing is started.
        if (TextUtils.isEmpty(name)) {
            UniSdkUtils.e(StartupDialog.TAG, "StartupActivity: no LAUNCHER_NAME, no game activity to start");
            return;
        }
        // Resolved within this package; an unknown class name makes startActivity throw
        // ActivityNotFoundException.
        startActivity(new Intent().setClassName(this, name));
    }
}
