package com.netease.unisdk.gmbridge5.device;

/**
 * Battery level in percent (-1 when unknown) and BatteryManager's status code.
 */
public class BatteryInfo {
    public int batteryLevel = -1;
    /**
     * 0 is none of BatteryManager's status codes, so it means the status was not read.
     */
    public int batteryStatus;

    @Override
    public String toString() {
        return "BatteryInfo{batteryLevel=" + batteryLevel + ", batteryStatus=" + batteryStatus + '}';
    }
}
