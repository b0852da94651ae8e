// Stands in for the push service client's manager (com.netease.pushclient.PushManager): registers
// the device under an id of its own making, hands that id to the app's receiver, and answers a
// subscription through OnSubscriberListener from what it is given.
package com.netease.pushclient;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class PushManager {
    static Context context;
    private static String devId = "";
    private static OnSubscriberListener subscriberListener;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences("pushclient", Context.MODE_PRIVATE);
        devId = prefs.getString("devid", "");
        if (devId.isEmpty()) {
            devId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("devid", devId).apply();
        }
        context.sendBroadcast(new Intent(PushClientReceiver.ACTION_NEW_DEVID)
                .setPackage(context.getPackageName()).putExtra("devid", devId));
    }

    public static String getDevId() {
        return devId;
    }

    public static void setSubscriberListener(OnSubscriberListener listener) {
        subscriberListener = listener;
    }

    public static void subscribe(String gameId, String channel, String appname, String uid, String signInfo) {
        OnSubscriberListener listener = subscriberListener;
        if (listener == null) {
            return;
        }
        if (devId.isEmpty()) {
            listener.SubscriberDone(1, "", "device not registered");
        } else if (TextUtils.isEmpty(gameId) || TextUtils.isEmpty(uid) || TextUtils.isEmpty(signInfo)) {
            listener.SubscriberDone(2, "", "gameId, uid and signInfo are required");
        } else {
            try {
                JSONObject data = new JSONObject().put("devid", devId).put("gameid", gameId)
                        .put("channel", channel).put("appname", appname).put("uid", uid);
                listener.SubscriberDone(0, data.toString(), "ok");
            } catch (JSONException e) {
                listener.SubscriberDone(3, "", e.toString());
            }
        }
    }
}
