/*
 * Opens the shared WebView dialog on a URL while holding the WebViewProxy class lock, so only one
 * open runs at a time; the showing flag then blocks further opens until the dialog's cancel path
 * clears it.
 */
package com.netease.ntunisdk.base;

import android.content.Context;

final class OpenWebViewRunnable implements java.lang.Runnable {

    final Context context;
    final String url;
    final WebViewProxy proxy;

    OpenWebViewRunnable(WebViewProxy webViewProxy, Context context, String url) {
        this.proxy = webViewProxy;
        this.context = context;
        this.url = url;
    }

    @Override
    public final void run() {
        synchronized (WebViewProxy.class) {
            // 作为线程同步锁
            if (WebViewProxy.showing) { // 全局的 WebView 是否正在展现
                UniSdkUtils.e(WebViewProxy.TAG, "cannot call openWebView twice at the same time");
            } else {
                // The dialog is created only when none exists; otherwise the existing one is
                // reused.
                if (!this.proxy.hasWebViewDialog()) {
                    //没有WebView对话框，则创建
                    this.proxy.createWebViewDialog(this.context);
                }
                WebViewProxy.showing = true;
                proxy.openedUrl = proxy.shownUrl = this.url;

                SdkBase sdkInst = (SdkBase) SdkMgr.getInst();
                // webview_post is one-shot: when it is 1, it is reset to 0 before webview_body is
                // posted, so the next open falls back to a plain loadUrl.
                int postMock = sdkInst.getPropInt("webview_post", 0);
                if (postMock == 1) {
                    sdkInst.setPropInt("webview_post", 0);
                    UniSdkUtils.i(WebViewProxy.TAG, "WebViewProxy postUrl");
                    String postBody = sdkInst.getPropStr("webview_body");
                    UniSdkUtils.i(WebViewProxy.TAG, "WebViewProxy postUrl postBody=" + postBody);
                    proxy.webView.postUrl(this.url, postBody.getBytes());
                } else {
                    UniSdkUtils.i(WebViewProxy.TAG, "WebViewProxy loadUrl");
                    proxy.webView.loadUrl(this.url);
                }
                // The dialog is shown only after the load has been started.
                this.proxy.webViewDialog.show();
            }
        }
    }
}
