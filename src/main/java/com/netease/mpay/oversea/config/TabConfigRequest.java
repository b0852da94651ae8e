/*
 * Requests the user-center tab layout from "/api/games/user_center/tab_config" and parses it into
 * a UserCenterConfig. buildParams always sends the device id and adds the user id and token only
 * as a pair. parseTabConfig hands each top-level tab to TabItem.parseTab, which registers it and
 * all its nested entrances in the config's tabItems map.
 */
package com.netease.mpay.oversea.config;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.oversea.base.request.AuthCodeParam;
import com.netease.mpay.oversea.base.request.LoginParam;
import com.netease.mpay.oversea.base.request.BaseRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabConfigRequest extends BaseRequest {

    String deviceId;
    String userId;
    String token;

    public TabConfigRequest(String deviceId, String userId, String token) {
        super(0, "/api/games/user_center/tab_config");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
    }

    protected UserCenterConfig parseTabConfig(Context context, JSONObject response) throws JSONException {
        JSONObject userCenter = response.getJSONObject("user_center");
        JSONArray tabs = userCenter != null ? userCenter.optJSONArray("tab") : null;
        UserCenterConfig userCenterConfig = new UserCenterConfig();
        // Only top-level tab keys go into tabKeys; nested entrances are reached through their
        // parent's entrances list. A non-object element makes getJSONObject throw, and the
        // JSONException propagates out of parseResponse.
        if (tabs != null) {
            for (int i = 0, length = tabs.length(); i < length; i++) {
                JSONObject tabObj = tabs.getJSONObject(i);
                TabItem tabItem = TabItem.parseTab("", tabObj, userCenterConfig.tabItems);
                if (tabItem != null) {
                    userCenterConfig.addTabKey(tabItem.key);
                }
            }
        }
        return userCenterConfig;
    }

    @Override
    protected ArrayList<LoginParam> buildParams(Context context) {
        ArrayList<LoginParam> params = new ArrayList<LoginParam>();
        params.add(new AuthCodeParam("device_id", deviceId));
        // If either value is empty, neither is sent.
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(token)) {
            params.add(new AuthCodeParam("user_id", userId));
            params.add(new AuthCodeParam("token", token));
        }
        return params;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject response) throws JSONException {
        return parseTabConfig(context, response);
    }

}
