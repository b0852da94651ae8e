/*
 * Three callbacks; only getNoticeMsgDone carries data, a message string.
 */
package com.netease.ntunisdk.base;

public interface OnStartupListener {
    void startupDone();
    void onClickSplash();
    void getNoticeMsgDone(String msg);
}
