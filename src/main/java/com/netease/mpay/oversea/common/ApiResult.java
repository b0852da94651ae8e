package com.netease.mpay.oversea.common;

import java.util.ArrayList;

/**
 * Outcome of a server call: a code and a message; NETWORK_ERROR marks a request that never got an
 * answer.
 */
public class ApiResult {
    /**
     * NETWORK_ERROR means no answer arrived. UNKNOWN_ERROR is what a result gets when it is built
     * without a code.
     */
    public static final int NETWORK_ERROR = -1;
    public static final int UNKNOWN_ERROR = -2;

    public int code;
    public String message;
    /** Channels the account is already bound to, when the server names them. */
    public ArrayList<Integer> channels = new ArrayList<>();
    public AlertMode alertType = AlertMode.DIALOG;

    /**
     * A result built without a code counts as UNKNOWN_ERROR. It never reads as a network error.
     */
    public ApiResult() {
        this(UNKNOWN_ERROR, null);
    }

    public ApiResult(String message) {
        this(UNKNOWN_ERROR, message);
    }

    public ApiResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public boolean isNetworkError() {
        return code == NETWORK_ERROR;
    }
}
