/*
 * Handles the timeout message (what 1): if the page is still loading, it reveals the close button,
 * and in either case it dismisses the loading dialog if that is showing.
 */
package com.netease.ntunisdk.base;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class WebViewTimeoutHandler extends Handler {

	final WebViewProxy proxy;

	WebViewTimeoutHandler(WebViewProxy webViewProxy) {
		this.proxy =  webViewProxy;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
			case 1 : { // show close button
				try {
					int dlgKey = msg.arg1;
					if (proxy.webView != null && proxy.closeButton != null && proxy.loadingDialog != null) {
						// arg1 must match the current dialogKey, so a timeout posted for an
						// earlier dialog cannot reveal the button; progress below 100 means the
						// page has not finished loading.
						if (proxy.webView.getProgress() < 100 && dlgKey == proxy.dialogKey) {
							UniSdkUtils.i(WebViewProxy.TAG, "WebViewProxy timeout, show close button");
							proxy.closeButton.setVisibility(View.VISIBLE);
						}
					}
					if (proxy.loadingDialog != null && proxy.loadingDialog.isShowing()) {
						proxy.loadingDialog.dismiss();
					}
				} catch (Exception e) {
					UniSdkUtils.i(WebViewProxy.TAG, "webView Progress Exception=" + e);
					if (proxy.loadingDialog != null && proxy.loadingDialog.isShowing()) {
						proxy.loadingDialog.dismiss();
					}
				}
			} break;
		}
	}
}
