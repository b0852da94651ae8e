/*
 * Chrome client for the proxy's WebView; its onJsAlert defers to WebChromeClient's default
 * handling, so page alerts behave as if there were no override.
 */
package com.netease.ntunisdk.base;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class WebChromeProxyClient extends WebChromeClient {

	final WebViewProxy proxy;

	WebChromeProxyClient(WebViewProxy webViewProxy) {
		this.proxy =  webViewProxy;
	}

	@Override
	public final boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
		return super.onJsAlert(webView, url, message, jsResult);
	}
}
