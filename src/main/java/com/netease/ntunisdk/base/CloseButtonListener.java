/*
 * Handles the WebView close button: if the dialog is showing, it resets the WEBVIEW_FULLFIT and
 * WEBVIEW_CLBTN properties to "0" and then closes the WebView; otherwise the click is ignored.
 */
package com.netease.ntunisdk.base;

import android.view.View;

final class CloseButtonListener implements View.OnClickListener {

	final WebViewProxy proxy;

	CloseButtonListener(WebViewProxy webViewProxy) {
		this.proxy =  webViewProxy;
	}

	@Override
	public final void onClick(View view) {
		//关闭WebView
		if (this.proxy.webViewDialog != null && this.proxy.webViewDialog.isShowing()) {
			SdkMgr.getInst().setPropStr("WEBVIEW_FULLFIT", "0");
			SdkMgr.getInst().setPropStr("WEBVIEW_CLBTN", "0");
			this.proxy.closeWebView();
		}
	}
}
