package com.netease.mpay.oversea.account;

/**
 * Login page styles the server config may ask for.
 */
public class LoginPageStyles {
    public static final int DEFAULT = 1;
    public static final int REGION = 2;

    public static class Checker {
        public static boolean isSupported(int style) {
            // Only 1 and 2 pass; any other style from the config counts as unsupported.
            return style == DEFAULT || style == REGION;
        }
    }
}
