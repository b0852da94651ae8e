/*
 * Three callbacks, each with an int code and a message; verifyDone adds a success flag.
 */
package com.netease.ntunisdk.base;

public interface OnVerifyListener {
    void verifyDone(boolean success, int code, String message);
    void onSuccess(int code, String message);
    void onFailure(int code, String message);
}
