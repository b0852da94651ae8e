// Stand-in for Twitter Kit (OAuthSigning) in this project: OAuth Echo headers that let a server check
// the user's credentials, signed (HMAC-SHA1) with the app's and the user's secrets.
package com.twitter.sdk.android.core;

import android.util.Base64;

import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OAuthSigning {
    private final TwitterAuthConfig authConfig;
    private final TwitterAuthToken authToken;

    public OAuthSigning(TwitterAuthConfig authConfig, TwitterAuthToken authToken) {
        this.authConfig = authConfig;
        this.authToken = authToken;
    }

    public Map<String, String> getOAuthEchoHeadersForVerifyCredentials() {
        String signature;
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec((authConfig.consumerSecret + "&" + authToken.secret).getBytes("UTF-8"), "HmacSHA1"));
            signature = Base64.encodeToString(mac.doFinal((authConfig.consumerKey + "&" + authToken.token).getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        Map<String, String> headers = new HashMap<>();
        // Unlike Twitter Kit, no X-Auth-Service-Provider header, nonce or timestamp is added.
        headers.put("X-Verify-Credentials-Authorization", "OAuth oauth_consumer_key=\"" + authConfig.consumerKey
                + "\", oauth_token=\"" + authToken.token + "\", oauth_signature=\"" + signature + "\"");
        return headers;
    }
}
