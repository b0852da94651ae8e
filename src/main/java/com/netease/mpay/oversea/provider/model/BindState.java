package com.netease.mpay.oversea.provider.model;

import java.util.HashSet;

/**
 * Per-game flags kept by BindStateRepository.
 */
public class BindState {
    public boolean enabled;
    public boolean checked;
    public boolean firstLogin = true;
    public boolean permissionRequested;
    /** Users who opened the bind page (their red point is gone). */
    public HashSet<String> visited = new HashSet<>();

    public boolean isVisited(String uid) {
        return visited.contains(uid);
    }

    /**
     * Adding an id twice, or removing one that is not there, changes nothing.
     */
    public void setVisited(String uid, boolean isVisited) {
        if (isVisited) {
            visited.add(uid);
        } else {
            visited.remove(uid);
        }
    }
}
