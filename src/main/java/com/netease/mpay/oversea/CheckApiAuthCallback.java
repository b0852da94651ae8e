package com.netease.mpay.oversea;

/**
 * Answer of MpayOverseaApi.isThirdPartyAuthValid: 300 valid; 301 no valid login or auth; 302
 * channel not bound; 303 auth invalid; 304 channel not supported.
 */
public interface CheckApiAuthCallback {
    void isAuthValid(int code, boolean valid);
}
