/*
 * Holds the parsed user center: tabItems maps every tab key to its item, and tabKeys keeps
 * top-level keys in reply order.
 */
package com.netease.mpay.oversea.config;

import java.util.ArrayList;
import java.util.HashMap;

public class UserCenterConfig {
    public ArrayList<String> tabKeys = new ArrayList<String>();
    public HashMap<String, TabItem> tabItems = new HashMap<String, TabItem>();
    public ArrayList<String> keys = new ArrayList<String>();

    public UserCenterConfig() {
        // Seeds the "loading" default so it exists before parsing; a parsed "loading" tab replaces
        // it.
        this.addTabItem(TabItem.createDefault());
    }

    public void addTabItem(TabItem tabItem) {
        this.tabItems.put(tabItem.key, tabItem);
    }

    public void addTabKey(String tabKey) {
        this.tabKeys.add(tabKey);
    }
}
