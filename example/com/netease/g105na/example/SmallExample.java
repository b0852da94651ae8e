/*
 * Runs the small job, the plugin calls a game's scripts make outside the SDK core, against the
 * running game activity. In order it covers push subscription and a daily alarm, a permission
 * request, voice chat with a headset plug broadcast, music playback of a raw PCM file, a
 * crash-report request to the local server and the UU boost calls. Each result is printed with
 * GameExample.print.
 */
package com.netease.g105na.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaFormat;
import android.os.Looper;

import com.netease.androidcrashhandler.NTCrashHunterKit;
import com.netease.androidcrashhandler.net.NetStringRequest;
import com.netease.cc.org.webrtc.voiceengine.music.CCMiniMusicPlayer;
import com.netease.cc.voice.CCVoiceEngine;
import com.netease.cutoutlib.MpPermisson;
import com.netease.cutoutlib.MpPushClientReceiver;
import com.netease.localserver.LocalServer;
import com.netease.pushclient.PushManager;
import com.netease.uu.sdk.UUSDK;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

/** The `small` job: what the game's scripts call outside the SDK core. */
final class SmallExample {

    static void run(Activity activity) throws Exception {
        // The activity is published through UnityPlayer.currentActivity before any plugin call,
        // since the push and permission calls below take no activity argument.
        UnityPlayer.currentActivity = activity;
        PushManager.init(activity);
        // Runs what PushManager.init posted before the device id is read.
        shadowOf(Looper.getMainLooper()).idle();
        GameExample.print("push device id " + MpPushClientReceiver.GetDeviceID());
        MpPushClientReceiver.UserSubscribe("g105na", "google_play", "g105na", "player-1001", "sign");
        MpPushClientReceiver.CreateNewAlarm("Daily reward", "Come back", "daily", "flk");
        MpPushClientReceiver.SetAlarmTime("daily", 20, 30, 0, "day");
        MpPushClientReceiver.StartAlarm("daily");
        GameExample.print("alarms " + String.join(",", MpPushClientReceiver.GetAllAlarms()));

        MpPermisson.requestPermissons(new String[] {Manifest.permission.RECORD_AUDIO});
        // Shows the request code the plugin used for the RECORD_AUDIO request.
        GameExample.print("permission request code " + shadowOf(activity).getLastRequestedPermission().requestCode);

        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        GameExample.print("voice start " + CCVoiceEngine.StartCCMini(activity, true));
        // The sleeps give the voice engine's threads time to act; speakerphone state is printed
        // before and after the headset plug.
        Thread.sleep(200);
        GameExample.print("audio routing: speaker " + audio.isSpeakerphoneOn() + "; a headset is plugged in");
        // A state extra of 1 on ACTION_HEADSET_PLUG reports a headset as plugged in.
        activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(200);
        GameExample.print("audio routing: speaker " + audio.isSpeakerphoneOn());
        GameExample.print("voice join " + CCVoiceEngine.ControlMini("{\"cmd\":\"join\",\"room\":\"7\"}", 2).data
                + ", state " + CCVoiceEngine.GetJsonData().data + ", close " + CCVoiceEngine.CloseCCMini());

        File bgm = new File(activity.getFilesDir(), "bgm.pcm");
        // 8000 zero bytes serve as both the file's content and the shadow extractor's track data.
        byte[] pcm = new byte[8000];
        try (FileOutputStream out = new FileOutputStream(bgm)) {
            out.write(pcm);
        }
        // Declares raw audio at 8000 Hz with 2 channels and a duration of 250000 µs, that is 0.25
        // s.
        MediaFormat format = MediaFormat.createAudioFormat("audio/raw", 8000, 2);
        format.setLong(MediaFormat.KEY_DURATION, 250000);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(bgm.getAbsolutePath()), format, pcm);
        // A pass-through decoder with 1024-byte input and output buffers copies each input buffer
        // to output unchanged.
        ShadowMediaCodec.addDecoder("audio/raw", new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> out.put(in)));
        CCMiniMusicPlayer player = new CCMiniMusicPlayer(activity, new CCMiniMusicPlayer.AudioListener() {
            public void onAudioData(byte[] data, int size) {
            }

            public void onError(int error) {
                GameExample.print("music error " + error);
            }

            public void onPlayEnd(String url) {
                GameExample.print("music played to the end: " + new File(url).getName());
            }

            public void onVolumeChange(float volume) {
            }

            public void onStateChange(int toState) {
                GameExample.print("music state " + toState);
            }

            public void onMusicStart(int sampleRate, int channels) {
                GameExample.print("music start " + sampleRate + " Hz, " + channels + " channels");
            }
        });
        // Plays for 500 ms, then pauses, resumes and stops. The player gets 300 ms to report
        // before it is released.
        player.play(bgm.getAbsolutePath());
        Thread.sleep(500);
        player.pause();
        player.resume();
        player.stop();
        Thread.sleep(300);
        player.release();

        NTCrashHunterKit kit = NTCrashHunterKit.sharedKit();
        kit.init(activity);
        kit.setParam("project", "g105na");
        kit.setParam("url", "http://127.0.0.1:" + LocalServer.PORT + "/crash/upload");
        NetStringRequest report = new NetStringRequest();
        // The crash report's answer arrives through this callback with the HTTP code and body.
        report.setmNetCallbackImpl((code, body) -> GameExample.print("crash report answer " + code + " " + body));
        report.call();

        GameExample.print("UU installed " + UUSDK.isUUAppInstalled(activity) + ", boost started "
                + UUSDK.startBoost(activity, "g105na"));
    }
}
