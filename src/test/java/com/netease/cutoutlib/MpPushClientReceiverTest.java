/*
 * Covers MpPushClientReceiver's static bridge to Unity: the device id and its cache, a subscribe
 * result sent as a Unity message, and the local alarm lifecycle from creation to notification to
 * removal. setUp initialises PushManager and runs the main looper so its setup work is done before
 * each test.
 */
package com.netease.cutoutlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.netease.pushclient.PushManager;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class MpPushClientReceiverTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PushManager.init(app);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deviceIdAndSubscriptionReachUnity() throws Exception {
        String devId = MpPushClientReceiver.GetDeviceID();
        assertFalse(devId.isEmpty());
        // GetDeviceID also stores the id in the static DeviceId field.
        assertEquals(devId, MpPushClientReceiver.DeviceId);

        MpPushClientReceiver.UserSubscribe("g105na", "google_play", "g105na", "uid-7", "sign");
        // Each Unity message is recorded as object name, method name and payload; the last one is
        // the subscribe result.
        String[] sent = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
        assertEquals("Main", sent[0]);
        assertEquals("OnSdkMsgCallback", sent[1]);
        JSONObject json = new JSONObject(sent[2]);
        assertEquals("requestNgPushSubscribe", json.getString("callbackType"));
        assertEquals(0, json.getInt("code"));
        // "data" holds a JSON string nested inside the payload, so it is parsed a second time.
        JSONObject data = new JSONObject(json.getString("data"));
        assertEquals("uid-7", data.getString("uid"));
        assertEquals(devId, data.getString("devid"));
    }

    @Test
    public void anEmptyNewIdKeepsTheLastOne() {
        // An empty id from the push service does not replace the stored one, which stays equal to
        // PushManager's id.
        new MpPushClientReceiver().onGetNewDevId(app, "");
        assertEquals(PushManager.getDevId(), MpPushClientReceiver.DeviceId);
    }

    @Test
    public void localAlarmIsCreatedListedShownWithTheAppIconAndRemoved() {
        assertTrue(MpPushClientReceiver.CreateNewAlarm("Daily reward", "Come back", "daily", "flk"));
        // Schedules the alarm for 20:30:00 with the "day" setting.
        assertTrue(MpPushClientReceiver.SetAlarmTime("daily", 20, 30, 0, "day"));
        assertTrue(MpPushClientReceiver.StartAlarm("daily"));
        assertArrayEquals(new String[] {"daily"}, MpPushClientReceiver.GetAllAlarms());
        // Starting an id that was never created fails rather than scheduling anything.
        assertFalse(MpPushClientReceiver.StartAlarm("unknown"));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Fires the next scheduled alarm directly, then runs the looper so the notification gets
        // posted.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("Daily reward", shown.extras.getString(Notification.EXTRA_TITLE));
        // The notification's small icon is the bundled pure-colour app icon.
        assertEquals(R.drawable.icon_mp_pure_color_192, shown.getSmallIcon().getResId());

        // Removing the alarm clears it both from the list and from the AlarmManager schedule.
        assertTrue(MpPushClientReceiver.RemoveAlarm("daily"));
        assertEquals(0, MpPushClientReceiver.GetAllAlarms().length);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
