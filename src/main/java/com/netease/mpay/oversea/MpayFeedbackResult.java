/*
 * A feedback outcome: a code from the constants below, with 0 meaning success, plus a message;
 * both are fixed at construction.
 */
package com.netease.mpay.oversea;

public class MpayFeedbackResult {
    public static final int SUCCESS = 0;
    public static final int ERR_INVALID_PARAMS = 1;
    public static final int ERR_REQUIRE_LOGIN = 2;
    public static final int ERR_NETWORK = 3;
    public static final int ERR_LOGIN_FAILED = 4;
    public static final int ERR_SERVER_ERROR = 5;

    public final int code;
    public final String message;

    public MpayFeedbackResult(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
