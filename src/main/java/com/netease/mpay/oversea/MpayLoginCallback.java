/*
 * Login outcomes: a user on success or dialog end, a coded failure, or a logout.
 */
package com.netease.mpay.oversea;

public interface MpayLoginCallback {
    void onUserLogout();
    void onDialogFinish(User user);
    void onLoginSuccess(User user);
    void onFailure(int code, String message);
}
