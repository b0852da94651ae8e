/*
 * Tears down the shown WebView while holding the WebViewProxy class lock, the same lock
 * OpenWebViewRunnable takes, so an open and a teardown never interleave.
 */
package com.netease.ntunisdk.base;

final class DestroyWebViewRunnable implements java.lang.Runnable {

    final WebViewProxy proxy;

    DestroyWebViewRunnable(WebViewProxy webViewProxy) {
        this.proxy =  webViewProxy;
    }

    @Override
    public final void run() {
        synchronized (WebViewProxy.class) {
            // Nothing happens unless a WebView is marked showing and its dialog exists.
            if (WebViewProxy.showing && this.proxy.hasWebViewDialog()) {
                //WebView退出
                this.proxy.webView.loadUrl("about:blank");
                // A blank page is loaded before destroy() so the current page stops first;
                // clearWebView runs afterwards, and cancel() then closes the dialog through its
                // cancel path.
                this.proxy.webView.destroy();

                //清除内容
                this.proxy.clearWebView();
                this.proxy.webViewDialog.cancel();
            }
        }
    }
}
