/*
 * A process-wide singleton that owns the SDK's runtime state: the app context, the device udid,
 * the game's GameConfig, LaunchSettings, ChannelData and AppInfo. init must run first with an
 * Activity; it records the memory check, builds AppInfo and applies the game config through
 * updateConfig. A config that differs from the current one in host, language, channel, game id,
 * forbidden channels or debug flag clears the channel data, and first-login and permission state
 * are then reloaded from local storage. saveState and restoreState carry this state, including the
 * settings and channel-data entries, across Activity recreation.
 */
package com.netease.mpay.oversea.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.mpay.oversea.GameConfig;
import com.netease.mpay.oversea.GameLanguage;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.cache.BindStateRepository;
import com.netease.mpay.oversea.resource.ResourceHelper;
import com.netease.mpay.oversea.provider.ProviderHub;
import com.netease.mpay.oversea.provider.model.BindState;
import com.netease.mpay.oversea.provider.model.LoginChannel;
import com.netease.mpay.oversea.web.InjectedBridgeApi;

import java.util.HashSet;
import java.util.Set;

public class SdkManager {
    private Context appContext;
    private String udid;
    private boolean debug = false;
    private boolean clientDebug = false;

    private boolean hasEnoughMemory = true;

    private LaunchSettings settings = new LaunchSettings();

    /**
     * Starts as a default config with an empty game id and channel, so isConfigured is false until
     * a real config arrives, and a config with a game id differs from it and takes the reset path.
     */
    private GameConfig gameConfig = GameConfig.genDefaultConfig("", "", GameLanguage.EN, false);

    public boolean isConfigured() {
        return gameConfig != null && !TextUtils.isEmpty(gameConfig.gameId) && !TextUtils.isEmpty(gameConfig.appChannel);
    }

    public boolean hasGameAndChannel() {
        return gameConfig != null && !TextUtils.isEmpty(gameConfig.gameId) && !TextUtils.isEmpty(gameConfig.appChannel);
    }

    private AppInfo appInfo;

    public interface ResultCallback {
        void onResult(int state, String message);
    }

    public static SdkManager getInstance() {
        synchronized (SdkManager.class) {
            if (instance == null) {
                instance = new SdkManager();
            }
            return instance;
        }
    }

    public String getUdid() {
        return udid;
    }

    public String getAppChannel() {
        if (gameConfig != null) {
            return gameConfig.appChannel;
        } else {
            return "";
        }
    }

    public AppInfo getAppInfo() {
        // Before init appContext is null; the AppInfo constructor then catches the failed lookups
        // and keeps its empty fallback values.
        if (appInfo == null) {
            appInfo = new AppInfo(appContext);
        }
        return appInfo;
    }

    public boolean isEnableRequestPermission() {
        return settings.enableRequestPermission;
    }

    public boolean isRequestPermissionRetry() {
        return settings.enableRequestPermissionRetry;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isClientDebug() {
        return clientDebug;
    }

    public GameLanguage getLanguage() {
        return settings.language;
    }

    public boolean isPermissionReady() {
        // Needs both a non-empty skin path set through setSkinPath and a passed memory check from
        // init.
        return (settings.hasSkin && hasEnoughMemory);
    }

    public String getGameId() {
        if (gameConfig != null) {
            return gameConfig.gameId;
        } else {
            return "";
        }
    }

    public void init(Activity activity, String udid, GameConfig gameConfig) {
        synchronized (SdkManager.class) {
            this.udid = udid;
            this.hasEnoughMemory = hasEnoughMemory(activity);
            this.appContext = activity.getApplicationContext();
            this.appInfo = new AppInfo(appContext);

            this.updateConfig(activity, gameConfig);

            // The asset check comes last, so the state above is already set when it throws the
            // RuntimeException.
            if (!InjectedBridgeApi.available(ResourceHelper.getInstance().getResourceLoader().assets)) {
                throw new RuntimeException("Project Assests Error");
            }
        }
    }

    private SdkManager() {
    }

    private static SdkManager instance;

    private ChannelData channelData = new ChannelData();

    public static ChannelData getChannelData() {
        return getInstance().channelData;
    }

    public static LaunchSettings getSettings() {
        return getInstance().settings;
    }

    public synchronized void updateConfig(Context context, GameConfig gameConfig) {
        if (!shouldUpdateConfig(gameConfig)) {
            return;
        }

        this.gameConfig = gameConfig;

        // When isFreshInstall returns true, no stored bind state is read; a first login and no
        // permission request yet are assumed instead.
        settings.gameInstalled = BindStateRepository.isFreshInstall(context, gameConfig.gameId);

        if (settings.gameInstalled) {
            settings.isFirstLogin = true;
            settings.hasRequestPermission = false;
        } else {
            // Otherwise the first-login and permission-requested flags come from the bind state
            // stored for this game id.
            BindState state = new ProviderHub(context, gameConfig.gameId).getBindStateProvider().getBindState();
            settings.isFirstLogin = state.firstLogin;
            settings.hasRequestPermission = state.permissionRequested;
        }

        settings.language = gameConfig.language;
        // setHost skips an empty host and leaves the previous one in place.
        settings.setHost(gameConfig.host);
        this.clientDebug = gameConfig.debug;

    }

    private boolean shouldUpdateConfig(GameConfig gameConfig) {
        if (gameConfig == null) {
            return false;
        } else {
            if (this.gameConfig != null) {
                // Compares host, language, appChannel, gameId, forbidChannels as sets, and debug.
                // Any difference resets the channel data and re-allows auto login before the
                // update goes on; an identical config stops the update.
                if (!(gameConfig.host.equals(this.gameConfig.host) && gameConfig.language == this.gameConfig.language
                        && gameConfig.appChannel.equals(this.gameConfig.appChannel) && gameConfig.gameId.equals(this.gameConfig.gameId)
                        && sameSet(gameConfig.forbidChannels, this.gameConfig.forbidChannels) && gameConfig.debug == this.gameConfig.debug)) {//配置不同了
                    Logger.log("reset: shouldUpdateConfig");
                    Logger.log("updateConfig: black");
                    channelData.reset();
                    channelData.canAutoLogin.set(true);
                } else {
                    return false;
                }
            }
            // With no current config, the new one is applied without a reset.
            return true;
        }
    }

    private static boolean sameSet(Set set1, Set set2) {
        if (set1 == null && set2 == null) {
            return true;
        }

        if (set1 == null || set2 == null) {
            return false;
        }

        if (set1.size() == 0 && set2.size() == 0) {
            return true;
        }

        if (set1.size() != set2.size()) {
            return false;
        }

        // Equal sizes plus every element of set2 found in set1 means the sets are equal. Example:
        // {1, 2} and {2, 1} match, while {1} and {1, 2} fail on size.
        for (Object id : set2) {
            if (!set1.contains(id)) {
                return false;
            }
        }
        return true;
    }

    public void saveState(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        bundle.putString("udid", udid);
        bundle.putString("game_id", gameConfig.gameId);
        bundle.putString("app_channel", gameConfig.appChannel);
        bundle.putSerializable("forbid_channels", new HashSet<>(gameConfig.forbidChannels));
        bundle.putBoolean("debug", debug);
        bundle.putBoolean("client_debug", clientDebug);
        // settings.saveToBundle below writes "host" and "language" again, so the bundle ends up
        // holding settings.host, not defaultHost, under "host".
        bundle.putString("host", settings.defaultHost);
        bundle.putInt("language", settings.language.index());
        settings.saveToBundle(bundle);
        channelData.saveToBundle(bundle);
    }

    public void restoreState(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        udid = bundle.getString("udid", "");
        String gameId = bundle.getString("game_id", "");
        String channel = bundle.getString("app_channel", "");
        String host = bundle.getString("host", "https://login-host.example");
        int language = bundle.getInt("language", GameLanguage.EN.index());
        debug = bundle.getBoolean("debug");
        clientDebug = bundle.getBoolean("client_debug");
        // The settings and channel data are restored from the same bundle before the config is
        // rebuilt from the saved keys.
        settings.restoreFromBundle(bundle);
        channelData.restoreFromBundle(bundle);
        // The restored config carries the saved forbidChannels, and its debug flag comes from
        // client_debug.
        gameConfig = new GameConfig(gameId, channel, host, GameLanguage.getInstance(language), clientDebug);
        Object forbidChannels = bundle.getSerializable("forbid_channels");
        if (forbidChannels instanceof Set) {
            gameConfig.forbidChannels = (Set<Integer>) forbidChannels;
        }
    }

    public boolean isChannelAllowed(int channel) {
        // GUEST is allowed even if its id is in forbidChannels; any other id is allowed unless it
        // is listed.
        if (channel == LoginChannel.GUEST.getId()) {
            return true;
        }
        return !gameConfig.forbidChannels.contains(channel);
    }

    public boolean hasEnoughMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(memoryInfo);
            // Bytes are divided by 1,000,000 with integer division. From API 16 the total-memory
            // test replaces the available-memory one: a totalMem of 3,000,000,000 gives 3000 >
            // 800, true, while 800,999,999 gives 800, false.
            boolean hasEnoughMemory = memoryInfo.availMem / 1000000L > 400;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                hasEnoughMemory = memoryInfo.totalMem / 1000000L > 800;
            }
            return hasEnoughMemory;
        }
        // Without an ActivityManager, memory counts as enough.
        return true;
    }

    public void setSkinPath(String skinPath) {
        settings.hasSkin = !TextUtils.isEmpty(skinPath);
        // Resources reload only when a skin replaces a different earlier one: null to "a" does not
        // reload, "a" to "b" does, and "b" to "" only clears hasSkin.
        if (settings.hasSkin && settings.skinPath != null && !settings.skinPath.equals(skinPath)) {
            ResourceHelper.getInstance().reload();
        }
        settings.skinPath = skinPath;
    }

    public void setLanguage(GameLanguage language) {
        // Switching to a different language drops the channel data, including the loaded config; a
        // null language leaves the setting unchanged.
        if (language != null && language != settings.language) {
            Logger.log("reset: setLanguage");
            channelData.reset();
        }
        if (language != null) {
            settings.language = language;
        }
    }

    public void setRequestSdcardPermission(boolean enable) {
        settings.enableRequestPermission = enable;
    }

    public void setPermissionRetryEnabled(boolean retry) {
        settings.enableRequestPermissionRetry = retry;
    }

    public void initBackend(Context context) {
        ProviderHub providerHub = new ProviderHub(context, gameConfig.gameId);
        // Clears the host data stored for this game id, then returns the current host to
        // defaultHost.
        providerHub.getHostProvider().clear();
        settings.resetHost();
    }

    public void setDebugMode(boolean debug) {
        // Ignored unless the channel data reports a fully configured state; when applied, debug
        // and clientDebug both take the value.
        if (!getChannelData().isFullyConfigured()) {
            return;
        }
        this.debug = debug;
        this.clientDebug = debug;
    }
}
