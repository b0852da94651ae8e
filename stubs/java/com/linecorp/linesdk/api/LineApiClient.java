// Stand-in for the LINE SDK (LineApiClient) in this project: answers from the session a login left
// for the channel on this device (kept in this process).
package com.linecorp.linesdk.api;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineProfile;

import java.util.HashMap;
import java.util.Map;

public class LineApiClient {
    /** channel id -> signed-in user id */
    private static final Map<String, String> SESSIONS = new HashMap<>();

    private final String channelId;

    LineApiClient(String channelId) {
        this.channelId = channelId;
    }

    /** The LINE login of a user on this device, for the channel (null userId: logged out). */
    public static synchronized void setSession(String channelId, String userId) {
        SESSIONS.put(channelId, userId);
    }

    public static String tokenOf(String channelId, String userId) {
        return "line:" + channelId + ":" + userId;
    }

    public LineApiResponse<LineProfile> getProfile() {
        String userId = userId();
        return new LineApiResponse<>(userId == null ? null : new LineProfile(userId));
    }

    public LineApiResponse<LineAccessToken> getCurrentAccessToken() {
        String userId = userId();
        return new LineApiResponse<>(userId == null ? null : new LineAccessToken(tokenOf(channelId, userId)));
    }

    private String userId() {
        synchronized (LineApiClient.class) {
            return SESSIONS.get(channelId);
        }
    }
}
