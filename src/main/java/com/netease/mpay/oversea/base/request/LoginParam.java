/*
 * One key and value sent with a server request, fixed once made.
 */
package com.netease.mpay.oversea.base.request;

/**
 * One request parameter.
 */
public class LoginParam {
    public final String key;
    public final String value;

    public LoginParam(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
