/*
 * Runs when the WebView dialog is cancelled: it resets the global showing flag, clears the proxy's
 * loading state, WebView and dialogs, then reports NtCloseWebView with result "0" through
 * extendFuncCall.
 */
package com.netease.ntunisdk.base;

import android.content.DialogInterface;

import org.json.JSONObject;

final class WebViewCancelListener implements DialogInterface.OnCancelListener {

	final WebViewProxy proxy;

	WebViewCancelListener(WebViewProxy webViewProxy) {
		this.proxy =  webViewProxy;
	}

	@Override
	public final void onCancel(DialogInterface dialogInterface) {

		// Cleared first so that a later OpenWebViewRunnable is no longer blocked by its showing
		// check.
		WebViewProxy.showing = false;

		//清除内容
		this.proxy.clearLoadingState();
		this.proxy.clearWebView();
		this.proxy.clearDialogs();

		// 回调
		try {
			UniSdkUtils.i(WebViewProxy.TAG, "WebViewProxy [closeWebView] callback start");
			JSONObject extendInfoJson = new JSONObject();
			extendInfoJson.put("methodId", "NtCloseWebView");
			extendInfoJson.put("result", "0");
			((SdkBase) SdkMgr.getInst()).extendFuncCall(extendInfoJson.toString());
		} catch (Exception e) {
			UniSdkUtils.i(WebViewProxy.TAG, "WebViewProxy [closeWebView] callback Exception=" + e.toString());
			e.printStackTrace();
		}
	}
}
