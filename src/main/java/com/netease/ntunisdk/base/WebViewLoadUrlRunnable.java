/*
 * Wraps a call to proxy.doOpenWebView with the given context and URL so the call can be posted to
 * another thread and run there.
 */
package com.netease.ntunisdk.base;

import android.content.Context;

final class WebViewLoadUrlRunnable implements java.lang.Runnable{

	final WebViewProxy proxy;
	final Context context;
	final String url;

	WebViewLoadUrlRunnable(WebViewProxy webViewProxy, Context context, String url) {
		this.proxy =  webViewProxy;
		this.context = context;
		this.url = url;
	}

	@Override
	public void run() {
		this.proxy.doOpenWebView(this.context, this.url);
	}
}
