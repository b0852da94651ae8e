package com.netease.mpay.oversea.provider.model;

/**
 * Per-game flags kept by BindStateRepository.
 */
public class BindState {
    public boolean enabled;
    public boolean checked;
    public boolean firstLogin = true;
    public boolean permissionRequested;
}
