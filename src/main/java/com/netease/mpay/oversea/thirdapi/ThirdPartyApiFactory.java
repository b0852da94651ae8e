/*
 * Maps LoginChannel values to ThirdPartyApi implementations and display names, and runs
 * channel-specific token checks for the account stored by ProviderHub. loginPlatforms refreshes
 * the main login channel with the caller's callback, then silently refreshes bound channels listed
 * in LOGIN_PLATFORMS with no callback. checkAuthValid and syncAuthCheck first confirm the stored
 * login info is valid and bound to the requested channel, then dispatch on the numeric channel id
 * to the matching implementation, which answers through the callback. Both return false only when
 * the activity or callback is unusable, in which case the callback is not called.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;

import com.netease.mpay.oversea.CheckApiAuthCallback;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.SyncApiAuthCallback;
import com.netease.mpay.oversea.config.ConfigUtils;
import com.netease.mpay.oversea.login.LoginMode;
import com.netease.mpay.oversea.core.SdkManager;
import com.netease.mpay.oversea.provider.ProviderHub;
import com.netease.mpay.oversea.provider.model.LoginChannel;
import com.netease.mpay.oversea.provider.model.LoginInfo;

public class ThirdPartyApiFactory {

  /**
   * Channels refreshed alongside the main one in loginPlatforms; it holds only LINE_GAME.
   */
  private static final LoginChannel[] LOGIN_PLATFORMS = {
      LoginChannel.LINE_GAME};

  /**
   * Any channel without a case, GOOGLE among them, returns null, so callers must check the result.
   */
  public static ThirdPartyApi createApi(LoginChannel channel) {
    switch (channel) {
      case FACEBOOK:
        return new FacebookLogin();
      case LINE_GAME:
        return new LineLoginApi2();
      case TWITTER:
        return new TwitterApi();
      case VK:
        return new VkLogin();
      case LINE:
        return new LineLoginProvider();
      case WECHAT:
        return new WeChatLogin();
      case AMAZON:
        return new AmazonLogin();
      case GUEST:
        return new GuestLoginProvider();
      case DMM:
        return new DmmLogin();
      case INHERIT:
        return new InheritLoginProvider();
      case TOKEN:
        return new TokenApi();
      case PSN:
        return new PsnApi();
      case NINTENDO:
        return new NintendoApi();
      case STEAM:
        return new SteamApi();
      default:
        return null;
    }
  }

  public static String getPlatformName(Activity activity, LoginChannel type) {
    // Channels without a case keep id -1 and get an empty name; e.g. TOKEN returns "".
    String name = "";
    int id = -1;
    switch (type) {
      case GOOGLE:
        // The Google label depends on the games-mode flag in channel data.
        id = SdkManager.getChannelData().isGoogleGamesMode() ?
            R.string.netease_mpay_oversea__google_play_games : R.string.netease_mpay_oversea__google;
        break;
      case FACEBOOK:
        id = R.string.netease_mpay_oversea__facebook;
        break;
      case VK:
        id = R.string.netease_mpay_oversea__vk;
        break;
      case TWITTER:
        id = R.string.netease_mpay_oversea__twitter;
        break;
      case LINE:
      // LINE and LINE_GAME share one label.
      case LINE_GAME:
        id = R.string.netease_mpay_oversea__line;
        break;
      case WECHAT:
        id = R.string.netease_mpay_oversea__wechat;
        break;
      case AMAZON:
        id = R.string.netease_mpay_oversea__amazon;
        break;
      case GUEST:
        id = R.string.netease_mpay_oversea__guest;
        break;
      case DMM:
        id = R.string.netease_mpay_oversea__dmm;
        break;
      case INHERIT:
        id = R.string.netease_mpay_oversea__inherit;
        break;
      case PSN:
        id = R.string.netease_mpay_oversea__psn;
        break;
      case NINTENDO:
        id = R.string.netease_mpay_oversea__nintendo;
        break;
      case STEAM:
        id = R.string.netease_mpay_oversea__steam;
        break;
      default:
        break;
    }
    if (id != -1) {
      name = activity.getString(id);
    }
    return name;
  }

  public static void loginPlatforms(Activity activity, final LoginInfo loginInfo, final LoginCallback callback) {
    // Returns without calling the callback if the activity is gone or the login info lacks
    // bindTypes.
    if (activity == null || activity.isFinishing() || loginInfo == null || loginInfo.bindTypes == null) {
      return;
    }
    // 优先登录主渠道，使它可以回调respond
    loginPlatform(activity, loginInfo.loginType, callback);
    // An extra channel is refreshed only when bound and different from the main one, so no channel
    // is logged in twice; e.g. main FACEBOOK with LINE_GAME bound refreshes both, while main
    // LINE_GAME refreshes once.
    for (LoginChannel channel : LOGIN_PLATFORMS) {
      if (channel != loginInfo.loginType) {
        if (loginInfo.bindTypes.contains(channel)) {
          // The null callback means these extra refreshes report nothing to the caller.
          loginPlatform(activity, channel, null);
        }
      }
    }
  }

  /**
   * Each branch except GUEST also requires the channel to be enabled in channel data; a disabled
   * or unlisted channel falls through to LOGIN_FAILED.
   */
  private static void loginPlatform(Activity activity, LoginChannel channel, final LoginCallback loginCallback) {
    if (channel.equals(LoginChannel.GOOGLE)
        && SdkManager.getChannelData().isChannelEnabled(LoginChannel.GOOGLE)) {
      if (SdkManager.getChannelData().isGoogleGamesMode()) {
        // Both Google providers run in REFRESH mode; which one is used follows the games-mode
        // flag.
        new GoogleGamesLoginProvider(LoginMode.REFRESH).startLogin(activity, loginCallback);
      } else {
        new GoogleLoginProvider(LoginMode.REFRESH).startLogin(activity, loginCallback);
      }
    } else if (channel.equals(LoginChannel.FACEBOOK)
        && SdkManager.getChannelData().isChannelEnabled(LoginChannel.FACEBOOK)) {
      new FacebookLogin().loginWithCurrentTokenAt(activity, loginCallback);
    } else if (channel.equals(LoginChannel.VK)
        && SdkManager.getChannelData().isChannelEnabled(LoginChannel.VK)) {
      new VkLogin().loginWithCurrentTokenAt(activity, loginCallback);
    } else if (channel.equals(LoginChannel.TWITTER)
        && SdkManager.getChannelData().isChannelEnabled(LoginChannel.TWITTER)) {
      new TwitterApi().loginWithSession(activity, loginCallback);
    } else if (channel.equals(LoginChannel.LINE)
        && SdkManager.getChannelData().isChannelEnabled(LoginChannel.LINE)) {
      new LineLoginProvider().loginSilently(activity, loginCallback);
    } else if (channel.equals(LoginChannel.LINE_GAME)
               && SdkManager.getChannelData().isChannelEnabled(LoginChannel.LINE_GAME)) {
      new LineLoginApi2().loginIfAuthValid(activity, loginCallback);
    } else if (channel.equals(LoginChannel.AMAZON)
               && SdkManager.getChannelData().isChannelEnabled(LoginChannel.AMAZON)) {
      new AmazonLogin().loginWithToken(activity, loginCallback);
    } else if (channel.equals(LoginChannel.GUEST)) {
      // GUEST succeeds immediately, with no enabled-channel check.
      if (loginCallback != null) {
        // 游客无accessToken
        loginCallback.onSuccess(null, null);
      }
    } else {
      if (loginCallback != null) {
        loginCallback.onFailure(new ApiLoginError(ApiLoginError.ApiLoginErrorCode.LOGIN_FAILED));
      }
    }
  }

  /**
   * Returns false only for a missing or finishing activity or a null callback, and then never
   * calls the callback; every other path returns true after calling isAuthValid or handing the
   * callback to a channel check.
   */
  public static boolean checkAuthValid(Activity activity, String host, int channelId, final CheckApiAuthCallback callback) {
    boolean result = true;

    do {
      if (activity == null || activity.isFinishing()) {
        result = false;
        break;
      }

      if (callback == null) {
        result = false;
        break;
      }

      ProviderHub ph = new ProviderHub(activity, host);
      LoginInfo loginInfo = ph.getLoginProvider().getLoginInfo();
      // Fails with 301 when no valid login is stored, and 302 below when the requested channel is
      // not bound to it.
      if (loginInfo == null || !loginInfo.isValid()) {
        callback.isAuthValid(301, false);
        break;
      }

      LoginChannel channel = LoginChannel.fromCode(channelId);
      if (loginInfo.bindTypes == null || !loginInfo.bindTypes.contains(channel)) {
        callback.isAuthValid(302, false);
        break;
      }

      // Dispatch is on the raw id: 4 goes to Facebook, 5 to Twitter, 17 to VK and 10 to LINE_GAME;
      // any other id, even if bound, gets 304, as does a listed id whose SDK support check fails.
      switch (channelId) {
        case 4: {
          if(ConfigUtils.isFacebookSupported()) {
            new FacebookLogin().checkAuthValid(activity, callback);
          } else {
            callback.isAuthValid(304, false);
          }
          break;
        }
        case 5: {
          if (ConfigUtils.isTwitterSupported(activity)) {
            new TwitterApi().checkAuthValid(activity, callback);
          } else {
            callback.isAuthValid(304, false);
          }
          break;
        }
        case 17: {
          if(ConfigUtils.isVkSupported()) {
            new VkLogin().checkAuthValid(activity, callback);
          } else {
            callback.isAuthValid(304, false);
          }
          break;
        }
        case 10: {
          if (ConfigUtils.isLineGameSupported(activity)) {
            new LineLoginApi2().checkAuthValid(activity, callback);
          } else {
            callback.isAuthValid(304, false);
          }
          break;
        }
        default: {
          callback.isAuthValid(304, false);
          break;
        }
      }

      // Leaves with result still true; only the early breaks reach the final return.
      return result;
    } while (false);

    return result;
  }

  /**
   * Returns false only when the activity is missing or finishing or the callback is null, and then
   * the callback is not called; otherwise it returns true and the callback has been handled.
   */
  static public boolean syncAuthCheck(Activity activity, String host, int channelId, SyncApiAuthCallback callback) {
    boolean result = false;
    do {
      if(activity == null || activity.isFinishing()) {
        break;
      }

      if(callback == null) {
        break;
      }

      ProviderHub ph = new ProviderHub(activity, host);
      LoginInfo loginInfo = ph.getLoginProvider().getLoginInfo();
      // Fails with 201 when no valid login is stored, and 202 below when the channel is not bound;
      // both still return true.
      if(loginInfo == null || !loginInfo.isValid()) {
        callback.onFailure(201);
        result = true;
        break;
      }

      LoginChannel channel = LoginChannel.fromCode(channelId);
      if(loginInfo.bindTypes == null || !loginInfo.bindTypes.contains(channel)) {
        callback.onFailure(202);
        result = true;
        break;
      }

      switch (channelId) {
        case 4: {
          if (ConfigUtils.isFacebookSupported()) {
            // The channel's bound ids are passed as a JSON string, against which the provider
            // matches the token's user id.
            new FacebookLogin().syncAuthCheck(activity, LoginInfo.getJsonArray(channelId, loginInfo.bindIdList), callback);
            result = true;
          }
          break;
        }
        case 5: {
          if (ConfigUtils.isTwitterSupported(activity)) {
            new TwitterApi().syncLogin(activity, LoginInfo.getJsonArray(channelId, loginInfo.bindIdList), callback);
            result = true;
          }
          break;
        }
        case 17: {
          if(ConfigUtils.isVkSupported()) {
            new VkLogin().syncAuthCheck(activity, LoginInfo.getJsonArray(channelId, loginInfo.bindIdList), callback);
            result = true;
          }
          break;
        }
        case 10: {
          if (ConfigUtils.isLineGameSupported(activity)) {
            new LineLoginApi2().syncLogin(activity, LoginInfo.getJsonArray(channelId, loginInfo.bindIdList), callback);
            result = true;
          }
          break;
        }
        default:
          break;
      }

      // A listed id whose SDK support check fails, or any unknown id, ends with a 205 failure.
      if(!result) {
        callback.onFailure(205);
      }
      // the callback has been notified either way
      result = true;

    } while (false);

    return result;
  }
}
