/*
 * Fetches the game configuration from "/api/games/config" and turns the reply into a GameConfig2.
 * parseConfig reads the optional "game_config" object, copies scalar flags with defaults and hands
 * each known login channel's object to parsePlatform. It then sorts the platforms and fills the
 * server list and the two whitelists. parsePlatform builds a PlatformConfig and registers it
 * through addPlatformConfig, so platform ordering is decided inside GameConfig2. The Activity
 * given to the constructor is used only to ask ConfigUtils whether a channel is supported.
 */
package com.netease.mpay.oversea.config;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.base.request.LoginParam;
import com.netease.mpay.oversea.base.request.BaseRequest;
import com.netease.mpay.oversea.provider.model.LoginChannel;
import com.netease.mpay.oversea.config.ConfigUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameConfigRequest extends BaseRequest {

    private Activity activity;

    public GameConfigRequest(Activity activity) {
        super(0, "/api/games/config");
        this.activity = activity;
    }

    /**
     * A missing channel object leaves the channel out of the config entirely, rather than adding
     * it as disabled.
     */
    private void parsePlatform(GameConfig2 gameConfig, JSONObject jsonObject, LoginChannel platform) {
        if (jsonObject == null)
            return;
        String apiType = jsonObject.optString("api_type", null);
        boolean enabled = jsonObject.optBoolean("enable", true);
        // Being enabled needs three things. The "enable" flag must be true (it is true when
        // absent), ConfigUtils must support the channel and its api_type, and the SdkManager allow
        // check inside the PlatformConfig constructor must pass.
        enabled = enabled && ConfigUtils.isChannelSupported(activity, platform, apiType);
        String url = jsonObject.optString("url", null);
        // A missing priority gives -1, which sorts ahead of any non-negative priority in
        // sortPlatforms; a missing login_priority gives 0.
        int priority = jsonObject.optInt("priority", -1);
        int loginPriority = jsonObject.optInt("login_priority", 0);
        JSONObject icon = jsonObject.optJSONObject("icon");
        // Stays null when there is no "icon" object, and reportPlatformInfo skips such configs.
        GameConfig2.PlatformIcon pi = null;
        if (icon != null) {
            String background = icon.optString("background", null);
            String color = icon.optString("color", null);
            String text = icon.optString("text", null);
            String bindText = icon.optString("bind_text", null);
            String small = icon.optString("small", null);
            pi = new GameConfig2.PlatformIcon(background, color, text, bindText, small);
        }

        GameConfig2.PlatformConfig platformConfig = new GameConfig2.PlatformConfig(platform, enabled, url, pi, apiType, priority, loginPriority);
        JSONArray permissions = jsonObject.optJSONArray("permissions");
        if (permissions != null) {
            for (int i = 0, count = permissions.length(); i < count; i++) {
                // Missing slots come back as "" and are skipped.
                String permission = permissions.optString(i);
                if (!TextUtils.isEmpty(permission))
                    platformConfig.addPermission(permission);
            }
        }
        gameConfig.addPlatformConfig(platform, platformConfig);
    }

    protected GameConfig2 parseConfig(Context context, JSONObject jsonObject) {
        // Every section is optional. When game_config is absent, text, account_type, server_list
        // and both whitelists are all null, and their blocks below are skipped.
        JSONObject gameConfig = jsonObject.optJSONObject("game_config");
        JSONObject text = gameConfig != null ? gameConfig.optJSONObject("text") : null;
        JSONObject accountType = gameConfig != null ? gameConfig.optJSONObject("account_type") : null;
        JSONObject serverList = gameConfig != null ? gameConfig.optJSONObject("server_list") : null;
        JSONArray jsbridgeWhitelist = gameConfig != null ? gameConfig.optJSONArray("jsbridge_whitelist") : null;
        JSONArray urlSchemeWhitelist = gameConfig != null ? gameConfig.optJSONArray("urlscheme_whitelist") : null;
        GameConfig2 config = new GameConfig2();
        config.debugMode = optBoolean(gameConfig, "debug_mode", false);
        config.verifyStatus = optBoolean(gameConfig, "verify_status", true);
        config.apiLogout = optBoolean(gameConfig, "api_logout", false);
        config.loginStyle = optInt(gameConfig, "login_style", 1);
        config.loginPageStyle = optInt(gameConfig, "login_page_style", 1);
        config.persistence = optInt(gameConfig, "persistence", 1);
        // loginRequired is set false here whatever the reply says, overriding GameConfig2's
        // default of true.
        config.loginRequired = false;
        // Without a "text" object the config keeps the all-null TextConfig that GameConfig2
        // creates.
        if (text != null) {
            String bindingDescription = optString(text, "bind_user_description");
            String loadingDescription = optString(text, "switch_account_description");
            String loadUserConfirm = optString(text, "load_user_confirm");
            config.textConfig = new GameConfig2.TextConfig(bindingDescription, loadingDescription, loadUserConfirm);
        }

        if (accountType != null) {
            // The call order matters only for ties. addPlatformConfig places a channel after
            // others with the same login_priority, so among equal values google comes first and
            // migrate_code last.
            parsePlatform(config, accountType.optJSONObject("google"), LoginChannel.GOOGLE);
            parsePlatform(config, accountType.optJSONObject("facebook"), LoginChannel.FACEBOOK);
            parsePlatform(config, accountType.optJSONObject("vk"), LoginChannel.VK);
            parsePlatform(config, accountType.optJSONObject("twitter"), LoginChannel.TWITTER);
            parsePlatform(config, accountType.optJSONObject("line"), LoginChannel.LINE);
            parsePlatform(config, accountType.optJSONObject("line_v1"), LoginChannel.LINE_GAME);
            parsePlatform(config, accountType.optJSONObject("steam"), LoginChannel.STEAM);
            parsePlatform(config, accountType.optJSONObject("psn"), LoginChannel.PSN);
            parsePlatform(config, accountType.optJSONObject("nintendo"), LoginChannel.NINTENDO);
            parsePlatform(config, accountType.optJSONObject("dmm"), LoginChannel.DMM);
            parsePlatform(config, accountType.optJSONObject("amazon"), LoginChannel.AMAZON);
            parsePlatform(config, accountType.optJSONObject("wechat"), LoginChannel.WECHAT);
            parsePlatform(config, accountType.optJSONObject("guest"), LoginChannel.GUEST);
            parsePlatform(config, accountType.optJSONObject("migrate_code"), LoginChannel.INHERIT);
            // The unbind entry is not a login channel; only its "enable" flag is read, and it
            // defaults to false.
            JSONObject unbindAccount = accountType.optJSONObject("unbind_account");
            if (unbindAccount != null)
                config.unbindEnabled = unbindAccount.optBoolean("enable", false);
        }
        // Must run after all parsePlatform calls, since addPlatformConfig appends to platformList
        // unsorted.
        config.sortPlatforms();

        if (serverList != null) {
            // optLong and optString fall back to 0 and "" when the keys are missing, matching
            // ServerList's defaults.
            config.serverList.expireTime = serverList.optLong("expire");
            config.serverList.version = serverList.optString("version");
            JSONArray domains = serverList.optJSONArray("domains");
            if (domains != null) {
                for (int i = 0, size = domains.length(); i < size; i++) {
                    String domain = domains.optString(i);
                    // Empty domains are dropped, and the two whitelist loops below drop empty
                    // entries the same way.
                    if (!TextUtils.isEmpty(domain))
                        config.serverList.domains.add(domain);
                }
            }
        }
        if (jsbridgeWhitelist != null) {
            for (int i = 0, size = jsbridgeWhitelist.length(); i < size; i++) {
                String whiteUrl = jsbridgeWhitelist.optString(i);
                if (!TextUtils.isEmpty(whiteUrl))
                    config.jsbridgeWhitelist.add(whiteUrl);
            }
        }
        if (urlSchemeWhitelist != null) {
            for (int i = 0, size = urlSchemeWhitelist.length(); i < size; i++) {
                String whiteScheme = urlSchemeWhitelist.optString(i);
                if (!TextUtils.isEmpty(whiteScheme))
                    config.urlSchemeWhitelist.add(whiteScheme);
            }
            Logger.debug("scheme whitelist:" + config.urlSchemeWhitelist.toString());
        }
        return config;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject response) {
        return parseConfig(context, response);
    }

    @Override
    protected ArrayList<LoginParam> buildParams(Context context) {
        // The config call sends no request-specific parameters.
        return new ArrayList<LoginParam>();
    }
}
