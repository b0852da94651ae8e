package com.netease.mpay.oversea;

/**
 * Answer of MpayOverseaApi.getThirdPartyCredentials: the bound channel user's id and credential,
 * or 201 no valid login, 202 channel not bound, 203 other user, 204 login failed, 205 not supported
 * or no bound id.
 */
public interface SyncApiAuthCallback {
    void onSuccess(String uid, String token);

    void onFailure(int code);
}
