// Stands in for the push service client's receiver (com.netease.pushclient.PushClientReceiver):
// the app's manifest receiver extends it. It takes the client's broadcasts (a new device id, a
// message from a local alarm) and shows each message as a notification.
package com.netease.pushclient;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.netease.push.utils.NotifyMessage;

public abstract class PushClientReceiver extends BroadcastReceiver {
    public static final String ACTION_NEW_DEVID = "com.netease.pushclient.NEW_DEVID";
    public static final String ACTION_NOTIFY = "com.netease.pushclient.NOTIFY";
    private static final String CHANNEL = "push";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_NEW_DEVID.equals(intent.getAction())) {
            onGetNewDevId(context, intent.getStringExtra("devid"));
        } else if (ACTION_NOTIFY.equals(intent.getAction())) {
            NativePushManager.fired(intent.getStringExtra("fk"));
            onReceiveNotifyMessage(context,
                    new NotifyMessage(intent.getStringExtra("title"), intent.getStringExtra("content")));
        }
    }

    public void onGetNewDevId(Context context, String devId) {
    }

    public void onReceiveNotifyMessage(Context context, NotifyMessage msg) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int icon = msg.getIcon() != 0 ? msg.getIcon() : android.R.drawable.sym_def_app_icon;
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        nm.notify((msg.getTitle() + msg.getContent()).hashCode(),
                builder.setSmallIcon(icon).setContentTitle(msg.getTitle()).setContentText(msg.getContent()).build());
    }
}
