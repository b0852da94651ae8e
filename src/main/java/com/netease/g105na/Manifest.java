/*
 * Holds this app package's custom permission name as a constant.
 */
package com.netease.g105na;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.netease.g105na.permission.C2D_MESSAGE";
    }
}
