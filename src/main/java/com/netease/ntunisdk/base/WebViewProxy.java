package com.netease.ntunisdk.base;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.webkit.WebView;

/**
 * One in-game web page in a dialog: a WebView whose page reaches the SDK through
 * {@link NativeCallBridge}, a close button, and a loading dialog while a page loads.
 */
final class WebViewProxy {

    static final String TAG = "UniSDK WebViewProxy";
    /** Name under which page scripts find the bridge: {@code UniSDKBridge.nativeCall(action, data)}. */
    static final String JS_BRIDGE_NAME = "UniSDKBridge";
    static final int OPEN_OK = 0;
    static final int OPEN_FAILED = -1;
    /** After this long a page still loading gets the close button. */
    static final long LOAD_TIMEOUT_MS = 10000L;

    static boolean showing = false;
    static OnWebViewListener listener;

    Context context;
    Dialog webViewDialog;
    Dialog loadingDialog;
    WebView webView;
    View closeButton;
    int dialogKey;
    WebViewTimeoutHandler timeoutHandler;
    /** The page the game opened and the page the view shows now (set as each page starts). */
    volatile String openedUrl;
    volatile String shownUrl;

    /**
     * Opens a link the web view does not load itself in the app that handles it.
     */
    static int openExternalUrl(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ((SdkBase) SdkMgr.getInst()).myCtx.startActivity(intent);
            return OPEN_OK;
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "openExternalUrl Exception=" + e);
            return OPEN_FAILED;
        }
    }

    static boolean isOpenSuccess(int status) {
        return status == OPEN_OK;
    }

    /** Only a page of the site the game opened (same scheme, host and port) may call the bridge. */
    boolean showsOpenedSite() {
        Uri opened = Uri.parse(openedUrl);
        Uri shown = Uri.parse(shownUrl);
        return TextUtils.equals(opened.getScheme(), shown.getScheme())
                && TextUtils.equals(opened.getHost(), shown.getHost()) && opened.getPort() == shown.getPort();
    }

    boolean hasWebViewDialog() {
        return webViewDialog != null;
    }

    /**
     * Runs on the UI thread (see WebViewLoadUrlRunnable).
     */
    void doOpenWebView(Context context, String url) {
        UniSdkUtils.i(TAG, "doOpenWebView url=" + url);
        new OpenWebViewRunnable(this, context, url).run();
    }

    /**
     * May be called from the page's script thread, so the teardown is posted to the UI thread.
     */
    void closeWebView() {
        new Handler(Looper.getMainLooper()).post(new DestroyWebViewRunnable(this));
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    void createWebViewDialog(Context context) {
        this.context = context;
        dialogKey++;
        timeoutHandler = new WebViewTimeoutHandler(this);
        int style = getResourceId("unisdk_webview_dialog", "style");

        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new NativeCallBridge(this), JS_BRIDGE_NAME);
        webView.setWebViewClient(new WebViewProxyClient(this));
        webView.setWebChromeClient(new WebChromeProxyClient(this));

        Button close = new Button(context);
        close.setText("Close");
        close.setTextColor(Color.WHITE);
        close.setBackgroundResource(getResourceId("unisdk_webview_close", "drawable"));
        close.setVisibility("1".equals(SdkMgr.getInst().getPropStr("WEBVIEW_CLBTN")) ? View.VISIBLE : View.GONE);
        close.setOnClickListener(new CloseButtonListener(this));
        closeButton = close;

        FrameLayout root = new FrameLayout(context);
        root.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(closeButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        webViewDialog = new Dialog(context, style);
        webViewDialog.setContentView(root);
        webViewDialog.setOnCancelListener(new WebViewCancelListener(this));
        fitDialogWindow();

        loadingDialog = new Dialog(context, style);
        loadingDialog.setContentView(getResourceId("unisdk_webview_progressdialog", "layout"));
    }

    /**
     * WEBVIEW_FULLFIT "1" fills the screen; otherwise the page takes nine tenths of each side.
     */
    void fitDialogWindow() {
        if ("1".equals(SdkMgr.getInst().getPropStr("WEBVIEW_FULLFIT"))) {
            webViewDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            webViewDialog.getWindow().setLayout(metrics.widthPixels * 9 / 10, metrics.heightPixels * 9 / 10);
        }
    }

    /**
     * Shows the loading dialog and arms the timeout that shows the close button for this dialog.
     */
    void showLoadingState() {
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
            timeoutHandler.sendMessageDelayed(timeoutHandler.obtainMessage(1, dialogKey, 0), LOAD_TIMEOUT_MS);
        }
    }

    void clearLoadingState() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    void clearWebView() {
        if (webView != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
    }

    void clearDialogs() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (webViewDialog != null && webViewDialog.isShowing()) {
            webViewDialog.dismiss();
        }
        loadingDialog = null;
        webViewDialog = null;
        closeButton = null;
    }

    private int getResourceId(String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
