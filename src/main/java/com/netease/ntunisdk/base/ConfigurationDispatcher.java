package com.netease.ntunisdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

/**
 * Passes the game's web view calls and the activity's lifecycle on to the one WebViewProxy.
 */
public final class ConfigurationDispatcher {

    /**
     * Created eagerly, so every caller shares one dispatcher and one WebViewProxy.
     */
    private static final ConfigurationDispatcher instance = new ConfigurationDispatcher();

    final WebViewProxy webViewProxy = new WebViewProxy();

    public static ConfigurationDispatcher getInstance() {
        return instance;
    }

    /**
     * Passed on only while a web view exists; otherwise nothing happens.
     */
    public void onResume() {
        if (webViewProxy.webView != null) {
            webViewProxy.webView.onResume();
        }
    }

    /**
     * Passed on only while a web view exists; otherwise nothing happens.
     */
    public void onPause() {
        if (webViewProxy.webView != null) {
            webViewProxy.webView.onPause();
        }
    }

    /**
     * The dialog's size is worked out from the screen, so it is fitted again after a rotation.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        if (webViewProxy.hasWebViewDialog()) {
            webViewProxy.fitDialogWindow();
        }
    }

    /**
     * The context must be an Activity; the dialog is built and shown on its UI thread.
     */
    public void openWebView(Context context, String url) {
        ((Activity) context).runOnUiThread(new WebViewLoadUrlRunnable(webViewProxy, context, url));
    }

    /**
     * Runs on the caller's thread, unlike openWebView.
     */
    public void closeWebView() {
        webViewProxy.closeWebView();
    }

    /**
     * The listener is a static field of WebViewProxy, so setting it replaces the listener for
     * every proxy.
     */
    public void setWebViewListener(OnWebViewListener listener) {
        WebViewProxy.listener = listener;
    }
}
