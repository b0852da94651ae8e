/*
 * Reached through SdkBase.pushListener; sendLocalNotificationFinished gets an int code, the other
 * four a boolean.
 */
package com.netease.ntunisdk.base;

public interface OnPushListener {
    void sendPushNotificationFinished(boolean isOk);
    void sendLocalNotificationFinished(int retCode);
    void getUserPushFinished(boolean isOk);
    void cancelLocalPushFinished(boolean isOk);
    void setUserPushFinished(boolean isOk);
}
