/*
 * Holds the library version string and a shared, mutable screen orientation, undefined by default.
 */
package com.netease.unisdk.gmbridge5;

import android.content.res.Configuration;

public class GmSettings {

    public static final String VERSION = "4.9.4";

    public static int ORIENTATION = Configuration.ORIENTATION_UNDEFINED;
}
