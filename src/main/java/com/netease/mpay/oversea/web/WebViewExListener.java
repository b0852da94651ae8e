/*
 * Lists what a WebViewEx reports to its owner. closeWindow through onVerify, except onProgress and
 * onReceivedTitle, are reached only by bridge calls from pages on whitelisted hosts, and they run
 * on the main thread. onProgress and onReceivedTitle come from the chrome client. The last four
 * mirror WebViewClient events. shouldOverrideUrlLoading's return value decides whether the WebView
 * loads a url itself.
 */
package com.netease.mpay.oversea.web;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * What an SDK web page (through the JS bridge) and its WebView report to the page's owner.
 */
public interface WebViewExListener {
    void closeWindow();

    void toast(String message);

    void alert(String message);

    void onReady();

    void getSDKToken();

    /**
     * data is the raw string the page passes to the bridge's "login" call.
     */
    void onUserLogin(String data);

    void onProgress(int progress);

    void saveToClipboard(String text);

    void saveMigrateCode(String code);

    void onReceivedTitle(WebView view, String title);

    void onError(int errorCode, String msg);

    void screenShot();

    void onVerify(String data);

    boolean shouldOverrideUrlLoading(WebView view, String url);

    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onPageFinished(WebView view, String url);

    void onReceivedError(WebView view, int errorCode, String description, String failingUrl);
}
