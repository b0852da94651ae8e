package com.netease.mpay.oversea.login;

/**
 * Digest of the last role info uploaded by syncRoleInfo.
 */
public class RoleSyncState {
    /**
     * Static, so it is shared across the process and lost when the process ends.
     */
    public static String lastRoleInfo = "";
}
