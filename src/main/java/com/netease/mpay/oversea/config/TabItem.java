/*
 * Describes one user-center tab or entrance and how it opens. parseTab builds items from JSON
 * recursively: each item's "entrance" array is parsed with the item's key as parentKey, the child
 * keys are kept in entrances, and every item goes into a shared key-to-item map. The constructor
 * picks the page class from the key, so a few fixed keys map to native pages and any other key
 * gets the web page class.
 */
package com.netease.mpay.oversea.config;

import android.text.TextUtils;

import com.netease.mpay.oversea.core.SdkManager;
import com.netease.mpay.oversea.ui.bind.BindFragment;
import com.netease.mpay.oversea.ui.bind.LoadingPage;
import com.netease.mpay.oversea.ui.bind.NewGuestFragment;
import com.netease.mpay.oversea.ui.bind.SwitchAccountFragment;
import com.netease.mpay.oversea.ui.bind.UserCenterPage;
import com.netease.mpay.oversea.ui.bind.WebLoginFragment;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TabItem {
    public final String key;
    public final String icon;
    public final String iconPressed;
    public final String url;
    public final int type;
    public String parentKey;
    /** The page the title bar's back button leads to; none (hidden) unless set. */
    public String backUrl;
    public final int status;
    public final String text;
    public final String iconDisabled;
    public ArrayList<String> entrances;
    public final int openMethod;
    public final boolean forceShow;
    public final String activityClassName;
    /**
     * The fallback "loading" tab has type -1, status 1, open method 2 (neither internal nor
     * external), empty strings and forceShow true. It maps to LoadingPage.
     */
    public static TabItem createDefault() {
        return new TabItem("loading", "", -1, "", 1, 2, "", "", "", "", true);
    }

    /**
     * Constructor
     *
     * @param key          唯一标识
     * @param parentKey    父节点key
     * @param type         类型
     * @param text         文本
     * @param status       状态
     * @param openMethod   打开方式
     * @param icon         图标
     * @param iconPressed  按钮按下样式
     * @param iconDisabled 按钮不可点击样式
     * @param url          链接
     */
    public TabItem(String key, String parentKey, int type, String text,
                   int status, int openMethod, String icon, String iconPressed, String iconDisabled, String url, boolean forceShow) {
        this.key = key;
        this.icon = icon;
        this.iconPressed = iconPressed;
        this.url = url;
        this.type = type;
        this.parentKey = parentKey;
        this.status = status;
        this.text = text;
        this.iconDisabled = iconDisabled;
        this.forceShow = forceShow;
        this.openMethod = openMethod;
        this.entrances = new ArrayList<String>();
        Class cls;
        // Keys home, switch, new_game, bind and loading each select their own page class, and any
        // other key falls back to WebLoginFragment. key must be non-null, since equals is called
        // on it.
        if (key.equals("home")) {
            cls = UserCenterPage.class;
        } else if (key.equals("switch")) {
            cls = SwitchAccountFragment.class;
        } else if (key.equals("new_game")) {
            cls = NewGuestFragment.class;
        } else if (key.equals("bind")) {
            cls = BindFragment.class;
        } else if (key.equals("loading")) {
            cls = LoadingPage.class;
        } else {
            cls = WebLoginFragment.class;
        }
        activityClassName = cls.getName();
    }

    /**
     * 是否为应用内部直接打开
     */
    public boolean isOpenInternal() {
        return this.openMethod == 1;
    }

    /**
     * 是否打开外部浏览器
     */
    public boolean isOpenExternal() {
        return this.openMethod == 3;
    }

    /**
     * parse tab
     *
     * @param json     tab json
     * @param tabItems 所有节点
     * @return tab item
     */
    public static TabItem parseTab(String parentKey, JSONObject json, HashMap<String, TabItem> tabItems) {
        if (json == null)
            return null;
        String icon = json.optString("icon");
        // Each icon string, even an empty one, is passed to the channel data's addPendingString
        // before the key is checked.
        SdkManager.getChannelData().addPendingString(icon);

        String iconPressed = json.optString("icon_pressed");
        SdkManager.getChannelData().addPendingString(iconPressed);

        String iconDisabled = json.optString("icon_disabled");
        SdkManager.getChannelData().addPendingString(iconDisabled);

        String url = json.optString("url");
        int status = json.optInt("status");
        int type = json.optInt("type");
        // A missing open_method gives 2, so isOpenInternal and isOpenExternal both return false.
        int openMethod = json.optInt("open_method", 2);// 1: internal, 3: external browser
        String key = json.optString("key");
        String text = json.optString("text");
        boolean forceShow = json.optBoolean("force_show", true);
        // Without a key the whole subtree is dropped, children included, since the entrance array
        // is never read.
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        TabItem item = new TabItem(key, parentKey, type, text, status, openMethod,
                icon, iconPressed, iconDisabled, url, forceShow);
        try {
            // Example: {"key":"home","entrance":[{"key":"a"},{"text":"x"}]} stores "a" with
            // parentKey "home" and returns null for the keyless second child, leaving
            // home.entrances as ["a"]. Children enter tabItems before their parent, and a repeated
            // key overwrites the earlier entry.
            JSONArray arr = json.optJSONArray("entrance");
            if (arr != null) {
                for (int i = 0, count = arr.length(); i < count; i++) {
                    JSONObject subJson = arr.getJSONObject(i);
                    TabItem tabItem = parseTab(key, subJson, tabItems);
                    if (tabItem != null) {
                        item.entrances.add(tabItem.key);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(key)) {
            return null;
        }
        tabItems.put(item.key, item);
        return item;
    }

}
