package com.netease.g105na.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import com.netease.androidcrashhandler.NTCrashHunterKit;
import com.netease.androidcrashhandler.net.NetStringRequest;
import com.netease.cc.voice.CCVoiceEngine;
import com.netease.cutoutlib.MpPermisson;
import com.netease.cutoutlib.MpPushClientReceiver;
import com.netease.localserver.LocalServer;
import com.netease.pushclient.PushManager;
import com.netease.uu.sdk.UUSDK;
import com.unity3d.player.UnityPlayer;

/** The `small` job: what the game's scripts call outside the SDK core. */
final class SmallExample {

    static void run(Activity activity) throws Exception {
        UnityPlayer.currentActivity = activity;
        PushManager.init(activity);
        shadowOf(Looper.getMainLooper()).idle();
        GameExample.print("push device id " + MpPushClientReceiver.GetDeviceID());
        MpPushClientReceiver.UserSubscribe("g105na", "google_play", "g105na", "player-1001", "sign");
        MpPushClientReceiver.CreateNewAlarm("Daily reward", "Come back", "daily", "flk");
        MpPushClientReceiver.SetAlarmTime("daily", 20, 30, 0, "day");
        MpPushClientReceiver.StartAlarm("daily");
        GameExample.print("alarms " + String.join(",", MpPushClientReceiver.GetAllAlarms()));

        MpPermisson.requestPermissons(new String[] {Manifest.permission.RECORD_AUDIO});
        GameExample.print("permission request code " + shadowOf(activity).getLastRequestedPermission().requestCode);

        GameExample.print("voice start " + CCVoiceEngine.StartCCMini(activity, true) + ", join "
                + CCVoiceEngine.ControlMini("{\"cmd\":\"join\",\"room\":\"7\"}", 2).data + ", state "
                + CCVoiceEngine.GetJsonData().data + ", close " + CCVoiceEngine.CloseCCMini());

        NTCrashHunterKit kit = NTCrashHunterKit.sharedKit();
        kit.init(activity);
        kit.setParam("project", "g105na");
        kit.setParam("url", "http://127.0.0.1:" + LocalServer.PORT + "/crash/upload");
        NetStringRequest report = new NetStringRequest();
        report.setmNetCallbackImpl((code, body) -> GameExample.print("crash report answer " + code + " " + body));
        report.call();

        GameExample.print("UU installed " + UUSDK.isUUAppInstalled(activity) + ", boost started "
                + UUSDK.startBoost(activity, "g105na"));
    }
}
