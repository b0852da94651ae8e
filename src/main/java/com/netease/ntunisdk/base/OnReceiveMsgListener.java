/*
 * Two callbacks: one without arguments, one with role and server ids.
 */
package com.netease.ntunisdk.base;

public interface OnReceiveMsgListener {
    void onReceivedNotification();
    void onEnterGame(String roleId, String serverId);
}
