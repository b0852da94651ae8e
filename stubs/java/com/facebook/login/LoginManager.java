// Stand-in for the Facebook SDK (LoginManager) in this project. There is no Facebook app here: the
// login screen is an Intent that a test or the example answers with pickAccount or failLogin (or
// RESULT_CANCELED); the result makes the current AccessToken (token made from the user and permissions).
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

public class LoginManager {
    public static final int REQUEST_CODE = 64206;
    private static final LoginManager INSTANCE = new LoginManager();
    private static final long HOUR = 3600 * 1000L;

    private CallbackManager callbackManager;
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        this.callback = callback;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public void setLoginBehavior(LoginBehavior loginBehavior) {
        // one login screen here, whatever the behaviour
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent("com.facebook.LOGIN")
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions)), REQUEST_CODE);
    }

    /** The user signs in as userId on the login screen that loginIntent opened: the screen's result. */
    public static Intent pickAccount(Intent loginIntent, String userId) {
        return new Intent().putExtra("user_id", userId)
                .putStringArrayListExtra("permissions", loginIntent.getStringArrayListExtra("permissions"));
    }

    /** The screen's result when it fails. */
    public static Intent failLogin(String message) {
        return new Intent().putExtra("error", message);
    }

    public boolean onActivityResult(CallbackManager manager, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || manager != callbackManager || callback == null) {
            return false;
        }
        if (data == null || resultCode != Activity.RESULT_OK) {
            callback.onCancel();
        } else if (data.hasExtra("error")) {
            callback.onError(new FacebookException(data.getStringExtra("error")));
        } else {
            String userId = data.getStringExtra("user_id");
            ArrayList<String> permissions = data.getStringArrayListExtra("permissions");
            AccessToken token = new AccessToken("fb:" + userId + ":" + String.join(",", permissions), userId,
                    new HashSet<>(permissions), System.currentTimeMillis() + HOUR);
            AccessToken.setCurrentAccessToken(token);
            callback.onSuccess(new LoginResult(token));
        }
        return true;
    }
}
