/*
 * Reached through SdkBase.connectListener; connect and disconnect pass int results.
 */
package com.netease.ntunisdk.base;

public interface OnConnectListener {
    void connectToChannelFinished(int result);
    void disConnectToChannelFinished(int result);
    void selectChannelOptionFinished(boolean isOk);
}
