// Stand-in for Twitter Kit (TwitterAuthClient) in this project. There is no Twitter app here: the
// authorize screen is an Intent that a test or the example answers with pickAccount (or
// RESULT_CANCELED); the user's token is made from the user id.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    private static final int REQUEST_CODE = 140;

    private Callback<TwitterSession> pending;

    public int getRequestCode() {
        return REQUEST_CODE;
    }

    public void cancelAuthorize() {
        pending = null;
    }

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        pending = callback;
        activity.startActivityForResult(new Intent("com.twitter.sdk.android.AUTHORIZE"), REQUEST_CODE);
    }

    /** The user allows the app as userId on the authorize screen: the screen's result. */
    public static Intent pickAccount(long userId) {
        return new Intent().putExtra("user_id", userId);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback<TwitterSession> callback = pending;
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        pending = null;
        if (resultCode != Activity.RESULT_OK || data == null || !data.hasExtra("user_id")) {
            callback.failure(new TwitterException("authorization cancelled"));
            return;
        }
        long userId = data.getLongExtra("user_id", 0);
        TwitterSession session = new TwitterSession(new TwitterAuthToken(userId + "-tok", userId + "-secret"), userId);
        TwitterCore.getInstance().getSessionManager().setActiveSession(session);
        callback.success(new Result<>(session));
    }
}
