// Stand-in for the LINE SDK (LineLoginApi) in this project. There is no LINE app here: the login
// screen is an Intent that a test or the example answers with pickAccount (or RESULT_CANCELED, no
// data); a login leaves the channel's session on the device and a token made from channel and user.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.api.LineApiClient;

public class LineLoginApi {
    public static Intent getLoginIntent(Context context, String channelId) {
        return new Intent("com.linecorp.linesdk.LOGIN").putExtra("channel_id", channelId);
    }

    /** The user logs in as userId on the screen that loginIntent opened: the screen's result. */
    public static Intent pickAccount(Intent loginIntent, String userId) {
        return new Intent().putExtra("channel_id", loginIntent.getStringExtra("channel_id")).putExtra("user_id", userId);
    }

    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        // A null intent gives CANCEL; the LINE SDK gives INTERNAL_ERROR.
        if (data == null || !data.hasExtra("user_id")) {
            return new LineLoginResult(LineApiResponseCode.CANCEL, null, null);
        }
        String channelId = data.getStringExtra("channel_id");
        String userId = data.getStringExtra("user_id");
        LineApiClient.setSession(channelId, userId);
        return new LineLoginResult(LineApiResponseCode.SUCCESS,
                new LineCredential(new LineAccessToken(LineApiClient.tokenOf(channelId, userId))), new LineProfile(userId));
    }
}
