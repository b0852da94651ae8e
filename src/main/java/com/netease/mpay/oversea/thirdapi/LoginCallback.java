package com.netease.mpay.oversea.thirdapi;

/**
 * Result of a channel provider's login: the channel's user id and credential, or the error.
 */
public interface LoginCallback {
  /**
   * For WeChat, uid is null and token holds the auth code.
   */
  void onSuccess(String uid, String token);

  void onFailure(ApiLoginError error);
}
