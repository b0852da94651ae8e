package com.netease.mpay.oversea.base.request;

/**
 * The device id the server assigned in /api/devices/init.
 */
public class DeviceInfo {
    public final String deviceId;

    public DeviceInfo(String id) {
        this.deviceId = id;
    }
}
