/*
 * A LoginParam subtype for auth codes, stored the same way.
 */
package com.netease.mpay.oversea.base.request;

public class AuthCodeParam extends LoginParam {
    public AuthCodeParam(String key, String value) {
        super(key, value);
    }
}
