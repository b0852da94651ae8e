/*
 * Mutable launch-time options shared through SdkManager: the permission flags, the skin,
 * first-login and install state, and the login host and language. saveToBundle and
 * restoreFromBundle carry part of them across process recreation, while hasSkin, gameInstalled,
 * accountDisabled, deviceInfoDisabled, guestBindTipsEnabled and hostKey are not saved.
 */
package com.netease.mpay.oversea.core;

import android.os.Bundle;
import android.text.TextUtils;

import com.netease.mpay.oversea.GameLanguage;

public class LaunchSettings {
    public boolean enableRequestPermission = true;
    public boolean enableRequestPermissionRetry = false;

    public boolean hasRequestPermission = false;
    public boolean hasSkin = false;
    public String skinPath = null;
    public boolean isFirstLogin = true;
    public boolean gameInstalled = true;
    public boolean accountDisabled = false;
    public boolean deviceInfoDisabled = false;
    public boolean guestBindTipsEnabled = true;
    public String hostKey = "";

    public String defaultHost = "https://login-host.example";
    /**
     * host is the value in use, and defaultHost is what resetHost returns to.
     */
    public String host = "https://login-host.example";
    public GameLanguage language = GameLanguage.EN;

    public void resetHost() {
        host = defaultHost;
    }

    public void saveToBundle(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        bundle.putBoolean("enableRequestPermission", enableRequestPermission);
        bundle.putBoolean("enableRequestPermissionRetry", enableRequestPermissionRetry);
        bundle.putBoolean("hasRequestPermission", hasRequestPermission);
        bundle.putString("skinPath", skinPath);
        bundle.putBoolean("isFirstLogin", isFirstLogin);
        bundle.putString("default_host", defaultHost);
        bundle.putString("host", host);
        bundle.putInt("language", language.index());
    }

    public void setHost(String newHost) {
        if (!TextUtils.isEmpty(newHost)) {
            // A null or empty host is ignored; otherwise both the default and the current host
            // take the new value.
            this.defaultHost = newHost;
            this.host = newHost;
        }
    }

    public void restoreFromBundle(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        enableRequestPermission = bundle.getBoolean("enableRequestPermission", true);
        enableRequestPermissionRetry = bundle.getBoolean("enableRequestPermissionRetry", false);
        // Missing keys give hasRequestPermission true, isFirstLogin false and an empty skinPath,
        // unlike the field initialisers.
        hasRequestPermission = bundle.getBoolean("hasRequestPermission", true);
        skinPath = bundle.getString("skinPath", "");
        isFirstLogin = bundle.getBoolean("isFirstLogin", false);
        defaultHost = bundle.getString("default_host", "https://login-host.example");
        host = bundle.getString("host", "https://login-host.example");
        // The language is stored by index and mapped back through GameLanguage.getInstance.
        language = GameLanguage.getInstance(bundle.getInt("language", GameLanguage.EN.index()));
    }
}
