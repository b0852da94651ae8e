package com.netease.mpay.oversea.login;

/**
 * What a login flow was started for.
 */
public enum LoginMode {
    /**
     * AUTO_LOGIN is the only mode LoginRequest.create marks as autoLogin.
     */
    LOGIN,
    AUTO_LOGIN,
    LOGIN_BIND,
    API_BIND,
    BIND_USER,
    DYNAMIC_WEB,
    INHERIT_LOGIN,
    PAYMENT,
    QUERY,
    REFRESH,
    START_NEW_GAME,
    START_NEW_GAME_WITHOUT_GUIDE,
    SWITCH_ACCOUNT,
    USER_CENTER
}
