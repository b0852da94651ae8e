/*
 * registered must run before a page loads. It turns on JavaScript, tags the user agent, adds the
 * native bridge object and installs the clients, which pass WebView events to the listener. After
 * each page finishes, the bridge script is injected if the page's host is on the whitelist. Each
 * bridge call is checked again on the main thread against the view's current url, so calls made
 * after navigating to a host not on the list are dropped.
 */
package com.netease.mpay.oversea.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;

/**
 * WebView of the SDK's pages: passes page events to a WebViewExListener and, on pages whose host
 * is whitelisted, injects the JS bridge whose calls reach the listener on the main thread.
 */
public class WebViewEx extends WebView {
    public WebViewEx(Context context) {
        super(context);
    }

    public WebViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void registered(final Activity activity, String skinPath, Config config, final ArrayList<String> whitelist,
                           final WebViewExListener listener) {
        getSettings().setJavaScriptEnabled(true);
        // File access is allowed only when a skin path is given.
        getSettings().setAllowFileAccess(skinPath != null);
        // For example, a base agent "UA" with version a2.8.0 in landscape becomes "UA NMO/a2.8.0
        // landscape".
        getSettings().setUserAgentString(getSettings().getUserAgentString() + " NMO/" + config.version
                + (config.landscape ? " landscape" : " portrait"));
        // This is a static setting, so it applies to every WebView in the process, not just this
        // one.
        WebView.setWebContentsDebuggingEnabled(config.debug);
        // The script is read once for each registration. If it is null, nothing is ever injected,
        // but the native object is still added.
        final String bridge = InjectedBridgeApi.script(activity.getAssets());
        // The native object is visible to any page loaded here. Bridge.call's host check is what
        // limits which pages it acts for.
        addJavascriptInterface(new Bridge(activity, listener, this, whitelist), "NMOJSBridgeNative");
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return listener.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                listener.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Injection waits until the page has finished loading, and happens again after
                // each finished page on a listed host.
                if (bridge != null && isTrusted(url, whitelist)) {
                    view.loadUrl("javascript:" + bridge);
                }
                listener.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                listener.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                listener.onProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                listener.onReceivedTitle(view, title);
            }
        });
    }

    /**
     * A host matches an entry exactly or as a subdomain. With "example.com" listed,
     * "a.example.com" passes but "badexample.com" fails, because of the required dot. A null url,
     * host or list, or an empty list, gives false.
     */
    static boolean isTrusted(String url, ArrayList<String> whitelist) {
        String host = url == null ? null : Uri.parse(url).getHost();
        if (host == null || whitelist == null) {
            return false;
        }
        for (String allowed : whitelist) {
            if (host.equals(allowed) || host.endsWith("." + allowed)) {
                return true;
            }
        }
        return false;
    }

    /** The calls of the injected bridge; WebView runs them off the main thread. */
    static class Bridge {
        private final Activity activity;
        private final WebViewExListener listener;
        private final WebView view;
        private final ArrayList<String> whitelist;

        Bridge(Activity activity, WebViewExListener listener, WebView view, ArrayList<String> whitelist) {
            this.activity = activity;
            this.listener = listener;
            this.view = view;
            this.whitelist = whitelist;
        }

        private void post(Runnable r) {
            // JavascriptInterface methods run on a WebView background thread, so the work is moved
            // to the UI thread, where listener and view calls belong.
            activity.runOnUiThread(r);
        }

        @JavascriptInterface
        public void call(final String method, final String arg, final int code) {
            post(new Runnable() {
                @Override
                public void run() {
                    // The url is read inside the runnable because WebView.getUrl must be called on
                    // the UI thread. It reflects the page shown when the call runs.
                    if (!isTrusted(view.getUrl(), whitelist)) {
                        return;
                    }
                    // Unknown method names are ignored. code is used only by "error".
                    switch (method) {
                        case "close": listener.closeWindow(); break;
                        case "toast": listener.toast(arg); break;
                        case "alert": listener.alert(arg); break;
                        case "ready": listener.onReady(); break;
                        case "getSdkToken": listener.getSDKToken(); break;
                        case "login": listener.onUserLogin(arg); break;
                        case "copy": listener.saveToClipboard(arg); break;
                        case "saveMigrateCode": listener.saveMigrateCode(arg); break;
                        case "error": listener.onError(code, arg); break;
                        case "screenShot": listener.screenShot(); break;
                        case "verify": listener.onVerify(arg); break;
                        default: break;
                    }
                }
            });
        }
    }
}
