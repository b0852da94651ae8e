/*
 * Holds the server-side login config (a GameConfig2) and per-run login state, and answers UI
 * queries about login channels from that config. Most config getters first check whether config is
 * null and then return their own fallback, which varies between null, an empty list, an empty
 * ServerList, true and false, so callers must check which one applies. setConfig installs the
 * config, and reset drops it together with the stored logins, the pending strings and every
 * ClickThrottle entry. Only the auto-login flag survives process recreation, through saveToBundle
 * and restoreFromBundle.
 */
package com.netease.mpay.oversea.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.mpay.oversea.account.model.AccountCollection;
import com.netease.mpay.oversea.common.util.ActivityUtils;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.provider.image.cache.ImageCache;
import com.netease.mpay.oversea.config.GameConfig2;
import com.netease.mpay.oversea.config.ConfigUtils;
import com.netease.mpay.oversea.account.LoginPageStyles;
import com.netease.mpay.oversea.provider.model.LoginChannel;
import com.netease.mpay.oversea.widget.WindowHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;

public class ChannelData {
    /**
     * HashMap of saved login info
     */
    private HashMap<String, AccountCollection> loginInfoMap;

    /**
     * Starts true; restoreFromBundle and SdkManager's config-change path set it, and reset leaves
     * it untouched.
     */
    public AtomicBoolean canAutoLogin = new AtomicBoolean(true);
    /** A login went through in this run (LoginResultHandler); a stored login alone is not enough. */
    public AtomicBoolean loggedIn = new AtomicBoolean(false);

    private GameConfig2 config;

    /**
     * Kept equal to config != null by setConfig and reset, which are the only places that assign
     * config.
     */
    private boolean configLoaded = false;
    private boolean bindChanged = false;

    public Drawable loadChannelIcon(Context context, String channelIconPath, LoginChannel channel, int width, int height) {
        // Each missing piece returns null: no config, a config whose reported flag is false, no
        // context or path, or no channel.
        if (config == null || !config.reported || context == null || TextUtils.isEmpty(channelIconPath) || channel == null) {
            return null;
        }

        GameConfig2.PlatformConfig platformConfig = config.platformConfigs.get(channel);
        if (platformConfig == null) {
            return null;
        }
        GameConfig2.PlatformIcon icon = platformConfig.icon;
        if (icon == null || !icon.hasSmall) {
            return null;
        }

        // icon.small is handed to ImageCache with the requested size; a null bitmap from the cache
        // is passed on as null rather than wrapped.
        Bitmap bitmap = ImageCache.loadBitmap(context, channelIconPath, icon.small, width, height);
        if (bitmap == null) {
            return null;
        }
        return WindowHelper.toDrawable(context, bitmap);
    }

    public String getChannelText(LoginChannel platform) {
        if (config == null) {
            return null;
        }
        GameConfig2.PlatformConfig platformConfig = config.platformConfigs.get(platform);
        if (platformConfig == null) {
            return null;
        }
        // Returns the channel's url field; getInheritKey, getSteamKey, getPsnKey and getDmmKey all
        // read through here.
        return platformConfig.url;
    }

    public String getChannelsJson(Context context) {
        if (config == null || config.platformList == null) {
            return "";
        }

        JSONArray jsonArray = new JSONArray();
        // Walks platformList in its stored order, so the JSON array keeps the config's channel
        // order.
        for (int i = 0, n = config.platformList.size(); i < n; i++) {
            GameConfig2.PlatformConfig platformConfig = config.platformList.get(i);
            // Drops MORE, INHERIT, TOKEN and UNKNOWN, drops WECHAT and VK when ConfigUtils reports
            // them unavailable on this device, and drops any disabled entry. Example: GOOGLE
            // (enabled), TOKEN and WECHAT on a device where isWechatAvailable is false give a
            // one-element array holding GOOGLE's id.
            if (platformConfig.platform != LoginChannel.MORE && platformConfig.platform != LoginChannel.INHERIT && platformConfig.platform != LoginChannel.TOKEN
                    && platformConfig.platform != LoginChannel.UNKNOWN && (platformConfig.platform != LoginChannel.WECHAT || ConfigUtils.isWechatAvailable(context))
                    && (platformConfig.platform != LoginChannel.VK || ConfigUtils.isVkAvailable(context)) && platformConfig.enabled) {
                jsonArray.put(platformConfig.platform.getId());
            }
        }
        try {
            String string = jsonArray.toString();
            Logger.log("string:" + string);
            return string;
        } catch (Exception e) {
            return "";
        }
    }

    public boolean isConfigLoaded() {
        return configLoaded;
    }

    public boolean isConfigValid() {
        if (config == null) {
            // With no config yet, the config counts as valid.
            return true;
        }
        return config.isValid();
    }

    public ArrayList<String> getChannelOptions(LoginChannel channel) {
        if (config == null || config.platformConfigs == null) {
            return null;
        }
        GameConfig2.PlatformConfig platformConfig = config.platformConfigs.get(channel);
        if (platformConfig == null) {
            return null;
        }
        // Returns the config's own permissions list, not a copy, so changes made by a caller show
        // up in the config.
        return platformConfig.permissions;
    }

    public GameConfig2.ServerList getCommonConfig() {
        if (config == null) {
            // A fresh empty ServerList stands in when nothing is loaded; with a config, its
            // serverList field is returned as it is.
            return new GameConfig2.ServerList();
        }
        return config.serverList;
    }


    public String getChannelIconPath(LoginChannel channel) {
        if (channel == null || config == null) {
            return null;
        }
        GameConfig2.PlatformConfig platformConfig = config.platformConfigs.get(channel);
        if (platformConfig == null || platformConfig.icon == null) {
            return null;
        }
        // icon.bindText is returned as the path, while getChannelTitle reads icon.text from the
        // same icon.
        return platformConfig.icon.bindText;
    }

    public String getChannelTitle(LoginChannel channel) {
        if (channel == null || config == null) {
            return null;
        }
        GameConfig2.PlatformConfig platformConfig = config.platformConfigs.get(channel);
        if (platformConfig == null || platformConfig.icon == null) {
            return null;
        }
        return platformConfig.icon.text;
    }

    public boolean isFullyConfigured() {
        if (config == null) {
            return true;
        }
        // Because configLoaded matches config != null, this reduces to loginRequired once a config
        // is set.
        return configLoaded && config.loginRequired;
    }

    public Integer getChannelColor(LoginChannel channel) {
        if (channel == null || config == null) {
            return null;
        }
        GameConfig2.PlatformConfig platformConfig = config.platformConfigs.get(channel);
        if (platformConfig == null || platformConfig.icon == null || TextUtils.isEmpty(platformConfig.icon.color)) {
            return null;
        }
        try {
            // Color.parseColor throws on an unknown format, and that case returns null like a
            // missing colour.
            return Color.parseColor(platformConfig.icon.color);
        } catch (Exception e) {
            return null;
        }
    }

    public boolean hasDefaultFlag() {
        if (config == null) {
            return false;
        }
        return config.apiLogout;
    }

    public ArrayList<String> getWebWhitelist() {
        if (config == null) {
            return null;
        }
        return config.jsbridgeWhitelist;
    }

    public ArrayList<String> getDeepUrls() {
        if (config == null) {
            return new ArrayList<>();
        }
        return config.urlSchemeWhitelist;
    }

    public boolean isOrdered() {
        if (config == null) {
            return true;
        }
        return config.verifyStatus;
    }

    /**
     * true when no config is loaded yet or the Google channel's api type is "games"
     */
    public boolean isGoogleGamesMode() {
        if (config == null) {
            return true;
        }

        GameConfig2.PlatformConfig platformConfig = config.platformConfigs.get(LoginChannel.GOOGLE);
        // The match is exact and case-sensitive; once a config exists, a missing Google entry or
        // an empty apiType gives false.
        return platformConfig != null && !TextUtils.isEmpty(platformConfig.apiType) && platformConfig.apiType.equals("games");
    }

    public boolean isSandbox() {
        if (config == null) {
            return false;
        }
        return config.unbindEnabled;
    }

    public ArrayList<GameConfig2.PlatformConfig> getChannelList() {
        if (config == null) {
            return new ArrayList<>();
        }
        return config.platformList;
    }

    public ArrayList<LoginChannel> getChannelTypes() {
        if (config == null) {
            return new ArrayList<>();
        }
        return config.platformOrder;
    }

    public GameConfig2.TextConfig getLoginState() {
        if (config == null) {
            return null;
        }
        return config.textConfig;
    }

    public String getInheritKey() {
        return getChannelText(LoginChannel.INHERIT);
    }

    public String getSteamKey() {
        return getChannelText(LoginChannel.STEAM);
    }

    public String getPsnKey() {
        return getChannelText(LoginChannel.PSN);
    }

    public String getDmmKey() {
        return getChannelText(LoginChannel.DMM);
    }

    /** A refresh logs in again over the TOKEN channel. */
    public boolean isRefreshSupported() {
        // TOKEN is one of the channels that isChannelEnabled accepts without consulting the
        // config, so this returns true in every case.
        return isChannelEnabled(LoginChannel.TOKEN);
    }

    /** The config asks players to verify their account after a login (verify_status false). */
    public boolean isVerifyRequired() {
        return config != null && !config.verifyStatus;
    }

    public boolean isLoginEnabled() {
        return config != null && config.loginRequired;
    }

    public boolean isLegacyMode() {
        if (config == null) {
            return false;
        }
        // Only loginStyle 2 counts; any other value, or no config, gives false.
        return config.loginStyle == 2;
    }

    public boolean isSupportedRegion() {
        if (config == null) {
            return false;
        } else {
            // The style check is left to LoginPageStyles.Checker; without a config the region
            // counts as unsupported.
            return LoginPageStyles.Checker.isSupported(config.loginPageStyle);
        }
    }

    public void saveToBundle(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        // Only canAutoLogin is written; the config, logins and pending strings are not.
        bundle.putBoolean("can_auto_login", canAutoLogin.get());
    }

    public void setConfig(GameConfig2 config) {
        this.config = config;

        this.configLoaded = (config != null);
    }

    private ArrayList<String> pendingStrings = new ArrayList<>();


    /**
     * Only set and read from outside, and reset does not clear it.
     */
    private AtomicBoolean loginInProgress = new AtomicBoolean(false);

    public void restoreFromBundle(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        // A bundle without the key restores auto-login as allowed.
        boolean loginState = bundle.getBoolean("can_auto_login", true);
        canAutoLogin.set(loginState);
    }

    public synchronized void addPendingString(String str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        // Null or empty strings are ignored.
        pendingStrings.add(str);
    }

    public synchronized ArrayList<String> getPendingStrings() {
        // Hands out the live list, not a copy, so later additions and reset's clear are visible to
        // whoever holds it.
        return pendingStrings;
    }

    /**
     * add login info to HashMap, replacing any previous entry for the same key
     */
    public synchronized void putLoginInfo(String channel, AccountCollection account) {
        // The map is created on the first put, and each channel key holds one AccountCollection,
        // the newest one.
        if (loginInfoMap == null) {
            loginInfoMap = new HashMap<>();
        } else {
            loginInfoMap.remove(channel);
        }
        loginInfoMap.put(channel, account);
    }

    public boolean hasStoragePermission(Context context) {
        // Treated as granted when permission requests are disabled, the config is not valid, or permission was already requested
        if (!SdkManager.getInstance().isEnableRequestPermission() || !SdkManager.getChannelData().isConfigValid() || SdkManager.getSettings().hasRequestPermission) {
            return true;
        } else {
            return ActivityUtils.hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE");
        }
    }

    public synchronized AccountCollection getLoginInfo(String channel) {
        if (loginInfoMap == null) {
            // Before any put or reset an empty AccountCollection comes back, but once the map
            // exists an unknown channel yields null.
            return new AccountCollection();
        }
        return loginInfoMap.get(channel);
    }

    public void setLoginInProgress(boolean inProgress) {
        loginInProgress.set(inProgress);
    }

    public boolean isLoginInProgress() {
        return loginInProgress.get();
    }

    public boolean isChannelEnabled(LoginChannel channel) {
        // UNKNOWN, TOKEN and MORE count as enabled even without a config; other channels need an
        // entry in platformConfigs whose enabled flag is set.
        if (LoginChannel.UNKNOWN == channel || LoginChannel.TOKEN == channel || LoginChannel.MORE == channel) {
            return true;
        } else {
            if (config == null || config.platformConfigs == null || config.platformConfigs.get(channel) == null) {
                return false;
            }

            return config.platformConfigs.get(channel).enabled;
        }
    }

    public void setBindChanged(boolean changed) {
        bindChanged = changed;
    }

    /** A channel was bound or unbound since the user center opened; closing it then returns the user. */
    public boolean isBindChanged() {
        return bindChanged;
    }

    public void reset() {
        //reset login info
        if (loginInfoMap != null) {
            loginInfoMap.clear();
        } else {
            loginInfoMap = new HashMap<>();
        }
        //reset ClickThrottle
        ClickThrottle.clearAll();
        //reset pending string
        pendingStrings.clear();

        configLoaded = false;
        bindChanged = false;
        // canAutoLogin, loggedIn and loginInProgress keep their values; SdkManager re-enables auto
        // login itself after a config change.
        config = null;
    }
}
