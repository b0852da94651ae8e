package com.netease.ntunisdk.base.deeplink;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Brings the app's task back to the front and closes itself. With the extra shouldCallback (true
 * when absent) the game also hears of the link that opened it.
 */
public class UniDeepLinkActivity extends Activity {
    private static final String TAG = "UniSDK DeepLink";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // With no SDK instance the link is not reported; the app is still brought forward.
        if (intent.getBooleanExtra("shouldCallback", true) && SdkMgr.getInst() != null) {
            try {
                JSONObject json = new JSONObject().put("methodId", "onDeepLink")
                        .put("url", intent.getData() == null ? "" : intent.getData().toString());
                ((SdkBase) SdkMgr.getInst()).extendFuncCall(json.toString());
            } catch (JSONException e) {
                UniSdkUtils.e(TAG, "onDeepLink: " + e.getMessage());
            }
        }
        // A launcher intent for a running app brings its task forward instead of starting it anew
        Intent front = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (front != null) {
            // NEW_TASK with RESET_TASK_IF_NEEDED brings the existing task forward instead of
            // stacking on this one.
            front.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            startActivity(front);
        }
        // Finishes even without a launch intent, so this activity never stays on screen.
        finish();
    }
}
