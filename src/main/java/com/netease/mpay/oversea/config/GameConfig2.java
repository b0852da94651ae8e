/*
 * Holds the parsed game configuration: login style flags, text, a server list, URL whitelists and
 * one PlatformConfig per login channel. Platform entries arrive one at a time through
 * addPlatformConfig, which records each in a channel map, in platformList, and in platformOrder
 * sorted by login priority. sortPlatforms then orders platformList by display priority once every
 * entry is in. reportPlatformInfo later walks the map to prefetch each platform's icon images on a
 * background thread.
 */
package com.netease.mpay.oversea.config;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.netease.mpay.oversea.common.model.BaseModel;
import com.netease.mpay.oversea.core.SdkManager;
import com.netease.mpay.oversea.provider.image.cache.ImageCache;
import com.netease.mpay.oversea.provider.model.LoginChannel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class GameConfig2 extends BaseModel {
    public static class ServerList {
        public long expireTime = 0;
        public String version = "";
        public ArrayList<String> domains = new ArrayList<String>();
    }

    public static class PlatformIcon {
        public final String background;
        public final String color;
        public final String text;
        public final String bindText;
        public final String small;
        public final boolean hasSmall;
        public final boolean hasBackground;

        public PlatformIcon(String background, String color, String text, String bindText, String small) {
            this.background = background;
            this.color = color;
            this.text = text;
            this.bindText = bindText;
            this.small = small;
            // The flags are worked out once here so callers test a boolean instead of re-checking
            // the strings; null and "" both give false.
            hasSmall = !TextUtils.isEmpty(small);
            hasBackground = !TextUtils.isEmpty(background);
        }
    }

    public static class PlatformConfig {
        public final boolean enabled;
        public final ArrayList<String> permissions;
        public final String url;
        public final PlatformIcon icon;
        public final LoginChannel platform;
        public final String apiType;
        public final int priority;
        public final int loginPriority;

        public PlatformConfig(LoginChannel platform, boolean enabled, String url, PlatformIcon icon, String apiType, int priority, int loginPriority) {
            this.platform = platform;
            // A channel is enabled only if the server flag is true and SdkManager allows its key.
            // platform must be non-null because getKey is called on it.
            this.enabled = enabled && SdkManager.getInstance().isChannelAllowed(platform.getKey());
            this.permissions = new ArrayList<String>();
            this.url = url;
            this.icon = icon;
            this.apiType = apiType;
            this.priority = priority;
            this.loginPriority = loginPriority;
        }

        public void addPermission(String permission) {
            // Null and empty permissions are dropped, so the list holds only non-empty strings.
            if (TextUtils.isEmpty(permission))
                return;
            this.permissions.add(permission);
        }
    }

    public static class TextConfig {
        public final String bindUserDescription;
        public final String switchAccountDescription;
        public final String loadUserConfirm;

        public TextConfig(String bindUserDescription, String switchAccountDescription, String loadUserConfirm) {
            this.bindUserDescription = bindUserDescription;
            this.switchAccountDescription = switchAccountDescription;
            this.loadUserConfirm = loadUserConfirm;
        }
    }

    public boolean reported = false;

    public int loginStyle = 1;
    public int loginPageStyle = 1;

    public int persistence = 1;

    public TextConfig textConfig = new TextConfig(null, null, null);
    public boolean debugMode = false;
    public HashMap<LoginChannel, PlatformConfig> platformConfigs = new HashMap<LoginChannel, PlatformConfig>();
    public boolean verifyStatus = true;
    public boolean apiLogout = false;
    public boolean unbindEnabled = false;
    public boolean loginRequired = true;
    public ServerList serverList = new ServerList();
    public ArrayList<String> jsbridgeWhitelist;
    public ArrayList<String> urlSchemeWhitelist;
    public ArrayList<PlatformConfig> platformList;
    public ArrayList<LoginChannel> platformOrder;

    public GameConfig2() {
        this.persistence = 1;
        jsbridgeWhitelist = new ArrayList<String>();
        urlSchemeWhitelist = new ArrayList<String>();
        platformConfigs = new HashMap<LoginChannel, PlatformConfig>();
        platformList = new ArrayList<PlatformConfig>();
        platformOrder = new ArrayList<LoginChannel>();
    }

    public synchronized void reportPlatformInfo(final Activity activity, final String gameId) {
        if (this.reported) {
            return;
        }
        // The fetches run on a new thread, and reported is set at the end of that thread's pass,
        // not here. It becomes true only after each config with an icon has had its background and
        // small image requested; configs without an icon are skipped.
        new Thread(new Runnable() {
            @Override
            public synchronized void run() {
                for (PlatformConfig config : platformConfigs.values()) {
                    if (config != null && config.icon != null) {
                        ImageCache.fetch(activity, gameId, config.icon.background);
                        ImageCache.fetch(activity, gameId, config.icon.small);
                    }
                }
                reported = true;
            }
        }).start();
    }

    public void addPlatformConfig(@NonNull LoginChannel platform, PlatformConfig platformConfig) {
        if (platform == null || platformConfig == null)
            return;
        // Replacing the map entry and taking the platform out of platformOrder lets a channel be
        // added again. The loop below then sees only the other channels, each looked up with its
        // current config.
        this.platformConfigs.remove(platform);
        this.platformConfigs.put(platform, platformConfig);
        this.platformList.add(platformConfig);
        this.platformOrder.remove(platform);

        // keep platformOrder sorted by ascending login priority
        int nIndex = 0;
        // Steps past every entry whose loginPriority is less than or equal to the new one and
        // stops at the first larger one. Example: order priorities [0, 2, 5] and a new config with
        // 2 give nIndex 2, so the result is [0, 2, new, 5]. Equal priorities keep their arrival
        // order.
        for (int nOrder = 0; nOrder < platformOrder.size(); nOrder++) {
            PlatformConfig nConfig = platformConfigs.get(platformOrder.get(nOrder));
            if (platformConfig.loginPriority >= nConfig.loginPriority) {
                nIndex++;
            } else {
                break;
            }
        }
        this.platformOrder.add(nIndex, platform);
    }

    /**
     * Any value other than 2, including the default 1, counts as enabled.
     */
    public boolean isPersistenceEnabled() {
        return persistence != 2;
    }

    public void sortPlatforms() {
        // Orders platformList by ascending priority, e.g. -1, 0, 3. Collections.sort is stable, so
        // configs with equal priority keep the order in which addPlatformConfig received them.
        Collections.sort(platformList, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                PlatformConfig lhsConfig = (PlatformConfig) lhs;
                PlatformConfig rhsConfig = (PlatformConfig) rhs;
                return lhsConfig.priority - rhsConfig.priority;
            }
        });
    }
}
