/*
 * Hosts a login page in a fullscreen activity that the caller starts for a result. `launch` stores
 * the launch type both as an intent extra and as the request code, and records the caller's
 * requested orientation. `onCreate` finishes at once if the activity is being rebuilt from saved
 * state or `LoginManager` is not ready; otherwise `handleLaunch` builds the page. Type 20 builds
 * the page directly; any other type builds it only after `LoginManager` validates the token
 * carried in the intent's "data" bundle. Lifecycle, result, permission, back and configuration
 * callbacks are then forwarded to the page once it exists.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.WindowManager;

import com.netease.mpay.oversea.base.util.ErrorReporter;
import com.netease.mpay.oversea.base.util.LocaleUtils;
import com.netease.mpay.oversea.login.LoginManager;
import com.netease.mpay.oversea.ui.AccountLoginPage;
import com.netease.mpay.oversea.ui.DefaultLoginPage;
import com.netease.mpay.oversea.ui.FocusAware;
import com.netease.mpay.oversea.ui.LoginPage;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.widget.WindowHelper;

public class MpayInterimActivity extends Activity {
    /**
     * Null until `handleLaunch` creates a page, and for non-20 types only set inside the
     * validation success callback, so every forwarding method checks it first.
     */
    private LoginPage page;
    /**
     * True only when a saved bundle carried "consts0", which `onSaveInstanceState` always writes
     * as true, so any recreation from saved state is refused in `onCreate`.
     */
    private boolean stateRestored = false;

    /**
     * The launch type doubles as the request code, so the result comes back under the same number
     * that picked the page; for example 14 selects `AccountLoginPage`.
     */
    public static void launch(Activity context, int launchType, Intent intent) {
        intent.putExtra("launch_type", launchType);
        intent.setClass(context, MpayInterimActivity.class);
        startActivityWithOrientation(context, intent, launchType);
    }

    protected static void startActivityWithOrientation(Activity activity, Intent intent, int launchType) {
        // The caller's requested orientation is passed along under "activity_orientation" before
        // starting.
        intent.putExtra("activity_orientation", activity.getRequestedOrientation());
        activity.startActivityForResult(intent, launchType);
    }

    private void restoreState(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        // A bundle without the key yields false, so the activity is built normally.
        stateRestored = bundle.getBoolean("consts0");
    }

    private void handleLaunch(final Bundle bundle, final Intent intent) {
        try {
            // A missing extra gives -1, which takes the validation branch below.
            final int requestCode = intent.getIntExtra("launch_type", -1);
            // Type 20 needs no login data and builds the page synchronously; `createPage` maps it
            // to `DefaultLoginPage` because only 14 is special-cased.
            if (20 == requestCode) {
                page = createPage(requestCode, null);
                if (page != null) {
                    page.onCreate(bundle);
                }
            } else {
                // If the "data" bundle is absent this dereference throws, and the catch below
                // reports it and finishes.
                final Bundle paramsBundle = intent.getBundleExtra("data");
                final TransmissionData.LoginData loginData = (TransmissionData.LoginData) paramsBundle.getParcelable("data");
                // Without a non-empty token nothing can be validated, so the activity closes
                // without invoking any callback.
                if (loginData == null || !(loginData instanceof TransmissionData.LoginData) || TextUtils.isEmpty(loginData.token)) {
                    finish();
                    return;
                }

                // On success the page is created and given the launch bundle; on failure the error
                // goes to the login data's callback, with -1 remapped, e.g. `onFailure(-1, m)`
                // becomes `onFailure(1005, m)` while other codes pass through unchanged.
                LoginManager.getInstance().validate(this, loginData.token,
                        new LoginManager.FailureCallback() {
                            @Override
                            public void onFailure(int errorCode, final String message) {
                                loginData.getCallback().onFailure(-1 == errorCode ? 1005 : errorCode, message);
                            }
                        },
                        new Runnable() {
                            @Override
                            public void run() {
                                page = createPage(requestCode, loginData);
                                if (page != null) {
                                    page.onCreate(bundle);
                                }
                            }
                        }
                );

            }
        } catch (Exception e) {
            // Any exception during setup is reported and ends the activity rather than leaving it
            // without a page.
            ErrorReporter.report(e);
            finish();
        }
    }

    /**
     * Type 14 gets the account page with the validated data; every other type gets the default
     * page, which does not receive the data.
     */
    protected LoginPage createPage(int launchType, TransmissionData.LoginData data) {
        switch (launchType) {
            case 14:
                return new AccountLoginPage(this, data);
            default:
                return new DefaultLoginPage(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (page != null) {
            page.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (page == null) {
            super.onBackPressed();
        } else {
            // The page returns true when it consumed the back press; false falls through to the
            // default behaviour.
            if (!page.onBackPressed()) {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the app locale before the page sees the new configuration.
        LocaleUtils.applyLocale(this);
        if (page != null) {
            page.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowHelper.applyWindowFlags(getWindow());

        restoreState(savedInstanceState);

        // `isReady` is also checked, so a launch before `LoginManager` is set up ends immediately.
        if (stateRestored || !LoginManager.getInstance().isReady()) {
            // do not restore if it is killed by os but now running normally.
            finish();
            return;
        }
        LocaleUtils.applyLocale(this);

        final Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        handleLaunch(savedInstanceState, intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (page != null) {
            page.onDestroy();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps later `getIntent` calls consistent with this launch.
        setIntent(intent);
        if (intent != null) {
            // An empty bundle means the new page's `onCreate` sees no saved state.
            Bundle bundle = new Bundle();
            handleLaunch(bundle, intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (page != null) {
            page.onPause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (page != null) {
            page.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestart() {
        // Builds a configuration carrying the app locale and routes it through
        // `onConfigurationChanged` before `super.onRestart`, so the locale is reapplied when the
        // user returns; older SDKs set the locale field directly.
        Configuration configuration = new Configuration();
        if (Build.VERSION.SDK_INT > 17) {
            configuration.setLocale(LocaleUtils.getLocale());
        } else {
            configuration.locale = LocaleUtils.getLocale();
        }
        onConfigurationChanged(configuration);

        super.onRestart();
        if (page != null) {
            page.onRestart();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Re-reads the restore flag so it stays true for this instance after a restore.
        restoreState(savedInstanceState);
        if (page != null) {
            page.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (page != null) {
            page.onResume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Marks the bundle so that a later recreation from it is refused in `onCreate`.
        outState.putBoolean("consts0", true);
        if (page != null) {
            page.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (page != null) {
            page.onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (page != null) {
            page.onStop();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Window flags and immersive mode are reapplied each time focus returns; failures are
        // reported, not thrown.
        if (hasFocus) {
            try {
                WindowHelper.applyWindowFlags(getWindow());
                WindowHelper.applyImmersiveMode(this);
            } catch (Throwable th) {
                ErrorReporter.report(th);
            }
        }

        // Only pages implementing `FocusAware` receive focus changes.
        if (page != null && page instanceof FocusAware) {
            ((FocusAware) page).onWindowFocusChanged(hasFocus);
        }
    }
}
