/*
 * Opens a URL outside the WebView with WebViewProxy.openExternalUrl; when the status is a failure,
 * it closes the WebView by sending a "close" action with data "error" through a new
 * NativeCallBridge, which also reaches the listener.
 */
package com.netease.ntunisdk.base;

final class UrlOpenRunnable implements Runnable {

	final WebViewProxyClient holder;
	final String url;

	UrlOpenRunnable(WebViewProxyClient client, String url) {
		this.holder = client;
		this.url = url;
	}

	@Override
	public final void run() {
		int status = WebViewProxy.openExternalUrl(this.url);
		UniSdkUtils.i(WebViewProxy.TAG, "webView shouldOverrideUrlLoading status="+status);
		if (!WebViewProxy.isOpenSuccess(status)) {
			UniSdkUtils.e(WebViewProxy.TAG, "fail to open url:" + this.url + ", status:" + status);
			new NativeCallBridge(this.holder.proxy).nativeCall("close", "error");
		}
	}
}
