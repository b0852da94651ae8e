package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;

import com.netease.mpay.oversea.ui.ActivityResultListener;

/**
 * Base of every channel provider: keeps the hook that the login page feeds the channel screen's
 * results to.
 */
public abstract class LoginProvider implements ThirdPartyApi {
  /**
   * Null until a provider sets it before starting a channel screen, as VkLogin.login does.
   */
  protected ActivityResultListener activityResultListener;

  @Override
  public boolean isAvailable(Activity activity) {
    // Every channel counts as available unless its provider overrides this.
    return true;
  }

  @Override
  public ActivityResultListener getActivityResultListener() {
    return activityResultListener;
  }

  @Override
  public void initSdk(Activity activity) {
  }
}
