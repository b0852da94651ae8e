/*
 * Hosts a `StubLoginPage` in a fullscreen fragment activity, but only after a plugin has loaded.
 * `onCreate` applies the same guards as the interim activity, refusing saved-state recreation or
 * an unready `LoginManager`. It then shows a loading dialog and asks `PluginManager` to load. When
 * the load callback delivers a `PluginContext`, it posts to a main-looper handler that dismisses
 * the dialog and creates the page. Assets, resources and theme come from the plugin context while
 * it is available. Callbacks reach the page only after it exists, and `onDestroy` releases and
 * clears the plugin manager.
 */
package com.netease.mpay.oversea.ui;

import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import com.netease.mpay.oversea.base.util.ErrorReporter;
import com.netease.mpay.oversea.base.util.LocaleUtils;
import com.netease.mpay.oversea.login.LoginManager;
import com.netease.mpay.oversea.plugin.PluginContext;
import com.netease.mpay.oversea.plugin.PluginManager;
import com.netease.mpay.oversea.widget.LoadingDialog;
import com.netease.mpay.oversea.widget.WindowHelper;

public class ChannelLoginStub extends FragmentActivity {
    /**
     * Created lazily by `initPage` and reused afterwards; null until the plugin has loaded or a
     * new intent arrives.
     */
    protected LoginPage page;
    /**
     * Set from the plugin load callback, and read by the resource getters, which fall back to the
     * activity's own while it is null.
     */
    private PluginContext pluginContext;
    private boolean stateRestored = false;

    /**
     * Creates the page only once; a second call, from `onNewIntent` or the load handler, runs
     * `onCreate` again on the same page. Exceptions are reported and end the activity.
     */
    private void initPage(Bundle savedInstanceState) {
        try {
            if (page == null) {
                page = new StubLoginPage(this);
            }

            if (page != null) {
                page.onCreate(savedInstanceState);
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
            finish();
        }
    }

    private void restoreState(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        // A missing key yields false.
        stateRestored = bundle.getBoolean("consts0");
    }

    @Override
    public AssetManager getAssets() {
        // Plugin assets and resources are used only when the context is set and the manager
        // reports the plugin loaded; the theme below depends on the context's own `isReady`
        // instead.
        if (pluginContext != null && PluginManager.getInstance().isLoaded()) {
            return pluginContext.assets;
        }
        return super.getAssets();
    }

    @Override
    public Resources getResources() {
        if (pluginContext != null && PluginManager.getInstance().isLoaded()) {
            return pluginContext.resources;
        }
        return super.getResources();
    }

    @Override
    public Resources.Theme getTheme() {
        if (pluginContext != null && pluginContext.isReady()) {
            return pluginContext.theme;
        }
        return super.getTheme();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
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
            if (!page.onBackPressed()) {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocaleUtils.applyLocale(this);
        if (page != null) {
            page.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowHelper.applyWindowFlags(getWindow());

        // This runs before the guards below, so loading is enabled even when the activity then
        // finishes at once.
        PluginManager.getInstance().setLoadingEnabled(true);

        restoreState(savedInstanceState);

        // Same restore guard as elsewhere: a bundle marked by `onSaveInstanceState` ends the
        // activity.
        if (stateRestored || !LoginManager.getInstance().isReady()) {
            // do not restore if it is killed by os but now running normally.
            finish();
            return;
        }

        LocaleUtils.applyLocale(this);
        if (getIntent() == null) {
            finish();
            return;
        }

        // The main looper ensures the dialog dismissal and page creation run on the UI thread
        // whichever thread calls `onPluginLoaded`; the message code 1 is never inspected.
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                LoadingDialog.getInstance().dismiss();
                // The page receives the original saved bundle captured by this closure.
                initPage(savedInstanceState);
            }
        };

        // Shown before loading starts; it is dismissed in the handler or, if loading never
        // completes, in `onDestroy`.
        LoadingDialog.getInstance().show(this);
        PluginManager.getInstance().load(this, new PluginManager.PluginLoadCallback() {
            @Override
            public synchronized void onPluginLoaded(PluginContext loadedPluginContext) {
                pluginContext = loadedPluginContext;
                handler.sendEmptyMessage(1);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Plugin state is released and cleared before the page is destroyed, and the dialog is
        // dismissed last in case loading never finished.
        PluginManager.getInstance().release();
        PluginManager.getInstance().clear();
        if (page != null) {
            page.onDestroy();
        }
        LoadingDialog.getInstance().dismiss();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent != null) {
            // An empty bundle means the page's repeated `onCreate` sees no saved state.
            Bundle bundle = new Bundle();
            initPage(bundle);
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
        // Reapplies the app locale through `onConfigurationChanged` before `super.onRestart`;
        // older SDKs set the locale field directly.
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
        super.onSaveInstanceState(outState);
        // Marks the bundle so a later recreation from it is refused in `onCreate`.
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
        if (hasFocus) {
            try {
                // Only the window flags are reapplied when focus returns; failures are reported,
                // not thrown.
                WindowHelper.applyWindowFlags(getWindow());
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
