package com.netease.mpay.oversea.thirdapi;

import com.netease.mpay.oversea.provider.model.LoginChannel;

/**
 * Provider of the web login page: the account comes from the page, so, as for the inherit login,
 * the channel step succeeds at once with no credential.
 */
public class DefaultApi extends InheritLoginProvider {
  @Override
  public LoginChannel getPlatform() {
    // UNKNOWN has id 0 and no mask bit, so this provider adds nothing to the stored channel masks.
    return LoginChannel.UNKNOWN;
  }
}
