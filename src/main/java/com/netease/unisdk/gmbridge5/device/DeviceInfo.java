/*
 * Holds one snapshot of device, app and battery values in public fields and turns it into the JSON
 * text the GM page reads. Other code fills the fields, and toJson serializes whatever is set at
 * that moment.
 */
package com.netease.unisdk.gmbridge5.device;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the GM page gets for csa/info: the device, the app and the battery.
 */
public class DeviceInfo {
    public String brand;
    public String model;
    public String osVersion;
    public int sdkInt;
    public String packageName;
    public String appVersion;
    public String language;
    public int screenWidth;
    public int screenHeight;
    public String network;
    /**
     * Starts at -1 so that a snapshot taken before any battery reading is marked as unknown.
     */
    public int batteryLevel = -1;
    public int batteryStatus;

    /**
     * "os" is always "android", and a null string field drops its key because org.json removes the
     * key when put is given null.
     */
    public String toJson() {
        try {
            return new JSONObject().put("os", "android").put("brand", brand).put("model", model)
                    .put("osVersion", osVersion).put("sdkInt", sdkInt).put("packageName", packageName)
                    .put("appVersion", appVersion).put("language", language).put("screenWidth", screenWidth)
                    .put("screenHeight", screenHeight).put("network", network).put("batteryLevel", batteryLevel)
                    .put("batteryStatus", batteryStatus).toString();
        } catch (JSONException e) {
            // If building the object fails, the page still gets a valid but empty object.
            return "{}";
        }
    }
}
