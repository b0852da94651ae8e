/*
 * Plain data holder for a user handed to the game, plus the integer login-type codes used in
 * loginType and boundTypes. MpayOverseaApi.getCurrentUser fills it from stored login data, putting
 * the account key in token and the device record name in deviceId.
 */
package com.netease.mpay.oversea;

/**
 * 用户信息
 */
public class User {
    /** 用户id */
    public String uid;
    /** 用于登录的token */
    public String token;
    /** 登录方式 */
    public int loginType = LOGIN_TYPE_UNKNOWN;
    /** 设备id */
    public String deviceId;
    /** 绑定方式，参考LOGIN_TYPE */
    public int[] boundTypes;

    /**
     * Fields are set straight from the arguments with no checks; null values and a null boundTypes
     * array are kept as given.
     */
    public User(String uid, String token, int loginType, String deviceId, int[] boundTypes){
        this.uid = uid;
        this.token = token;
        this.deviceId = deviceId;
        this.boundTypes = boundTypes;
        this.loginType = loginType;
    }

    /**
     * The codes skip 12, 15 and 16, so they cannot be used as dense array indexes;
     * getLastLoginType returns 0 here when the account is disabled.
     */
    static public final int LOGIN_TYPE_UNKNOWN = 0;
    static public final int LOGIN_TYPE_GUEST = 1;
    static public final int LOGIN_TYPE_GAMECENTER = 2;
    static public final int LOGIN_TYPE_GOOGLE = 3;
    static public final int LOGIN_TYPE_FACEBOOK = 4;
    static public final int LOGIN_TYPE_TWITTER = 5;
    static public final int LOGIN_TYPE_DMM = 6;
    static public final int LOGIN_TYPE_STEAM = 7;
    static public final int LOGIN_TYPE_AMAZON = 8;
    static public final int LOGIN_TYPE_LINE = 9;
    static public final int LOGIN_TYPE_LINE_GAME = 10;
    static public final int LOGIN_TYPE_PSN = 11;
    static public final int LOGIN_TYPE_NINTENDO = 13;
    static public final int LOGIN_TYPE_WECHAT = 14;
    static public final int LOGIN_TYPE_VK = 17;
}
