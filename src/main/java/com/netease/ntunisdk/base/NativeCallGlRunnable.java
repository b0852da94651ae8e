/*
 * Delivers one action/data pair from the JavaScript bridge to the static WebViewProxy listener on
 * the GL thread and logs the thread id; the bridge checks that the listener is non-null before
 * posting.
 */
package com.netease.ntunisdk.base;

final class NativeCallGlRunnable implements Runnable {

	final NativeCallBridge bridge;
	final String action;
	final String data;

	NativeCallGlRunnable(NativeCallBridge nativeCallBridge, String action, String data) {
		this.bridge = nativeCallBridge;
		this.action = action;
		this.data = data;
	}

	@Override
	public void run() {
		UniSdkUtils.i(WebViewProxy.TAG, "OnWebViewListener.OnAction, current thread=" + Thread.currentThread().getId());
		WebViewProxy.listener.OnWebViewNativeCall(this.action, this.data);
	}
}
