/*
 * Answers channel questions from the SDK's configured channel options, and from a JSON list of
 * bound account ids. hasPermission and getFacebookPermissions read each channel's option list from
 * SdkManager's channel data. The sync-login flows use isBound to accept only users already bound.
 */
package com.netease.mpay.oversea.thirdapi;

import android.text.TextUtils;

import com.netease.mpay.oversea.core.SdkManager;
import com.netease.mpay.oversea.provider.model.LoginChannel;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ApiUtils {

    // 是否配置了google的email权限
    public static boolean isGoogleEmailBound() {
        return hasPermission(LoginChannel.GOOGLE, "email");
    }

    // 是否有相应的授权
    public static boolean hasPermission(LoginChannel loginChannel, String permission) {
        // Returns true only when the list is non-empty and the permission is a non-empty string
        // found in it. A null list, an empty list or an empty permission each give false.
        ArrayList<String> permissions = SdkManager.getChannelData().getChannelOptions(loginChannel);
        if (permissions != null && !permissions.isEmpty() && !TextUtils.isEmpty(permission)) {
            if (permissions.contains(permission)) {
                return true;
            }
        }
        return false;
    }

    // 获取facebook授权
    public static List<String> getFacebookPermissions() {
        List<String> permissions = SdkManager.getChannelData().getChannelOptions(LoginChannel.FACEBOOK);
        if (permissions != null && !permissions.isEmpty()) {
            return permissions;
        } else {
            // This is a fixed-size list from Arrays.asList, so callers cannot add to it.
            return Arrays.asList("public_profile");
        }
    }

    // Whether the JSON array of a channel's bound ids holds this id, matched whole
    public static boolean isBound(String boundIds, String userId) {
        try {
            JSONArray ids = new JSONArray(boundIds);
            for (int i = 0; i < ids.length(); i++) {
                // optString turns non-string entries into text, so a numeric entry 42 matches
                // userId "42". Malformed JSON ends in false through the catch.
                if (TextUtils.equals(ids.optString(i), userId)) {
                    return true;
                }
            }
        } catch (JSONException e) {
            return false;
        }
        return false;
    }
}
