package com.netease.mpay.oversea.login;

import com.netease.mpay.oversea.common.ApiException;
import com.netease.mpay.oversea.common.ApiResult;

/**
 * A server error about the login itself. The codes are the ones the login server answers with.
 */
public class LoginException extends ApiException {
    /**
     * The login codes form the range 1301 to 1304, and isLoginError checks that range.
     */
    public static final int SESSION_EXPIRED = 1301;
    public static final int TOKEN_INVALID = 1302;
    public static final int ROLE_ERROR = 1303;
    public static final int ACCOUNT_NOT_FOUND = 1304;

    public LoginException(ApiResult result) {
        super(result);
    }

    public static boolean isLoginError(int code) {
        // A new login code outside 1301..1304 needs these bounds moved, or it arrives as a plain
        // ApiException.
        return code >= SESSION_EXPIRED && code <= ACCOUNT_NOT_FOUND;
    }

    /** The account is gone; a guest login may be offered instead. */
    public static boolean isRetryable(int code) {
        return code == ACCOUNT_NOT_FOUND;
    }

    public static boolean isLogout(int code) {
        // An expired session and an invalid token both count as logout.
        return isSessionExpired(code) || isTokenInvalid(code);
    }

    public static boolean isRoleError(int code) {
        return code == ROLE_ERROR;
    }

    public static boolean isSessionExpired(int code) {
        return code == SESSION_EXPIRED;
    }

    public static boolean isTokenInvalid(int code) {
        return code == TOKEN_INVALID;
    }
}
