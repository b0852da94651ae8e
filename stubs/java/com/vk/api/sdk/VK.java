// Stand-in for the VK SDK (VK) in this project. There is no VK app here: the login screen is an
// Intent that a test or the example answers with pickAccount (or RESULT_CANCELED); the user's token,
// made from the user and the scopes, is kept in this process.
package com.vk.api.sdk;

import android.app.Activity;
import android.content.Intent;

import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;

import java.util.ArrayList;
import java.util.Collection;

public class VK {
    public static final int REQUEST_CODE = 282;
    private static final long DAY = 24 * 3600 * 1000L;
    private static VKAccessToken token;

    public static synchronized VKAccessToken getAccessToken() {
        return token;
    }

    public static synchronized void logout() {
        token = null;
    }

    public static void login(Activity activity, Collection<String> scopes) {
        activity.startActivityForResult(new Intent("com.vk.LOGIN").putStringArrayListExtra("scopes", new ArrayList<>(scopes)), REQUEST_CODE);
    }

    /** The user logs in as userId on the screen that loginIntent opened: the screen's result. */
    public static Intent pickAccount(Intent loginIntent, int userId) {
        return new Intent().putExtra("user_id", userId).putStringArrayListExtra("scopes", loginIntent.getStringArrayListExtra("scopes"));
    }

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKAuthCallback callback) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            callback.onLoginFailed(VKAuthCallback.AUTH_CANCELED);
            return true;
        }
        int userId = data.getIntExtra("user_id", 0);
        ArrayList<String> scopes = data.getStringArrayListExtra("scopes");
        VKAccessToken t = new VKAccessToken(userId, "vk:" + userId + ":" + String.join(",", scopes), scopes, System.currentTimeMillis() + DAY);
        synchronized (VK.class) {
            token = t;
        }
        callback.onLogin(t);
        return true;
    }
}
