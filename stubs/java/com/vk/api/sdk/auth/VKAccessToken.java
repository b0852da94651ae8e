// Stand-in for the VK SDK (VKAccessToken) in this project: a user's token with its scopes.
package com.vk.api.sdk.auth;

import java.util.List;

public class VKAccessToken {
    private final int userId;
    private final String accessToken;
    private final List<String> scopes;
    private final long expiresAt;

    public VKAccessToken(int userId, String accessToken, List<String> scopes, long expiresAt) {
        this.userId = userId;
        this.accessToken = accessToken;
        this.scopes = scopes;
        this.expiresAt = expiresAt;
    }

    public int getUserId() {
        return userId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public List<String> getScopes() {
        return scopes;
    }

    public boolean isValid() {
        return System.currentTimeMillis() < expiresAt;
    }
}
