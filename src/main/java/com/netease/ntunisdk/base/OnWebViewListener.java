/*
 * Set through ConfigurationDispatcher.setWebViewListener into WebViewProxy's static listener; one
 * callback with an action and data.
 */
package com.netease.ntunisdk.base;

public interface OnWebViewListener {
    void OnWebViewNativeCall(String action, String data);
}
