/*
 * Web view client for WebViewProxy. http and https links load in place. Any other scheme is
 * resolved to an activity and then either opened or answered with a missing-client dialog, both
 * posted to the view's thread. Each page start records the shown URL on the proxy and shows the
 * loading state, and each page finish clears it.
 */
package com.netease.ntunisdk.base;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps http(s) pages in the web view and hands any other link to the app that handles it.
 */
final class WebViewProxyClient extends WebViewClient {

    final WebViewProxy proxy;

    WebViewProxyClient(WebViewProxy webViewProxy) {
        this.proxy = webViewProxy;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the web view load the page itself; returning true below tells it
        // this client has dealt with the link.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (intent.resolveActivity(view.getContext().getPackageManager()) == null) {
            view.post(new ClientMissingDialogRunnable(this));
        } else {
            view.post(new UrlOpenRunnable(this, url));
        }
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Set before the loading state so showsOpenedSite compares against the page that is now
        // loading.
        proxy.shownUrl = url;
        proxy.showLoadingState();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        proxy.clearLoadingState();
    }
}
