/*
 * One callback, leaveSdk, taking an int code.
 */
package com.netease.ntunisdk.base;

public interface OnLeaveSdkListener {
    void leaveSdk(int code);
}
