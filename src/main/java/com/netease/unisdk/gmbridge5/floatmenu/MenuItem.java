package com.netease.unisdk.gmbridge5.floatmenu;

import android.graphics.Bitmap;

/**
 * One entry of the float menu, from the token response's menu array.
 */
public class MenuItem {
    public String id;
    public String name;
    public String url;
    /**
     * Null makes the menu view fall back to a bundled drawable.
     */
    public Bitmap iconBmp;
}
