package com.netease.mpay.oversea.task.api;

import java.util.Map;

/**
 * The role info as the server stored it.
 */
public class RoleUploadResponse {
    public Map<String, String> params;

    public RoleUploadResponse(Map<String, String> params) {
        // The map is kept as passed; this class does not copy it.
        this.params = params;
    }
}
