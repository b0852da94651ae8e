/*
 * Exposes nativeCall to page JavaScript. The close, log, toast and echoes actions are handled
 * here. Every action that gets past the gate, known or not, is then also forwarded to the
 * WebViewProxy listener, if one is set, on either the UI thread or the GL thread.
 */
package com.netease.ntunisdk.base;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

final class NativeCallBridge {

	final WebViewProxy proxy;

	NativeCallBridge(WebViewProxy webViewProxy) {
		this.proxy =  webViewProxy;
	}

	@JavascriptInterface
	public final void nativeCall(String action, String data) {
		UniSdkUtils.i(WebViewProxy.TAG, "$CallbackInterface.nativeCall, action:" + action +", data:" + data);
		// Calls are dropped entirely unless the proxy reports that it is showing the opened site,
		// so neither the built-in handling nor the forwarding happens.
		if (!this.proxy.showsOpenedSite()) {
			return;
		}
		if (action.equals("close")) {
			this.proxy.closeWebView();
		} else
		if (action.equals("log")) {
			// log and toast expect data as JSON with a message field, and log also needs a tag
			// field; malformed data is printed and otherwise ignored.
			try {
				JSONObject obj = new JSONObject(data);
				UniSdkUtils.i(obj.getString("tag"), obj.getString("message"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else
		if (action.equals("toast")) {
			try {
				JSONObject obj = new JSONObject(data);
				String message = obj.getString("message");
				Toast.makeText(this.proxy.context, message, Toast.LENGTH_SHORT).show();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else
		if (action.equals("echoes")) { //webview調用echoes反饋
			try {
				// 回调
				UniSdkUtils.i(WebViewProxy.TAG, "echoes callback");
				// The ntOpenEchoes callback with result "0" is sent before data is parsed, so it
				// fires even when the message cannot be read.
				JSONObject extendInfoJson = new JSONObject();
				extendInfoJson.put("methodId", "ntOpenEchoes");
				extendInfoJson.put("result", "0");
				((SdkBase) SdkMgr.getInst()).extendFuncCall(extendInfoJson.toString());
				// 回调

				JSONObject obj = new JSONObject(data);
				String message = obj.getString("message");
				UniSdkUtils.d(WebViewProxy.TAG, "echoes message=" + message);

				SDKEchoes.getInstance().setmFeedbackMsg(message);
				SDKEchoes.getInstance().echo2SA();

			} catch (JSONException e) {
				UniSdkUtils.i(WebViewProxy.TAG, "echoes JSONException=" + e);
				e.printStackTrace();
			}
		}

		if (WebViewProxy.listener != null) {
			SdkBase sdkInst = (SdkBase) SdkMgr.getInst();
			// A value of 2 posts to the GL thread; 1 (the default) or any other value posts to the
			// UI thread, which requires context to be an Activity.
			int callerThread = sdkInst.getPropInt("WEBVIEW_CALLER_THREAD", 1); // 1-UI, 2-OpenGL
			if (callerThread == 2) {
				sdkInst.runOnGLThread(new NativeCallGlRunnable(this, action, data));
			} else {
				((Activity) this.proxy.context).runOnUiThread(new NativeCallUiRunnable(this, action, data));
			}
		}
	}
}
