// Stands in for the push service client's local alarms (com.netease.pushclient.NativePushManager):
// keeps the alarms by key, works out each one's next time and sets it with AlarmManager; when it
// goes off the app's receiver shows its message and a repeating alarm is set again.
package com.netease.pushclient;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

public class NativePushManager {
    private static class Alarm {
        String title, content, flk, repeat = "";
        int hour = -1, minute, second, day;
        boolean backwards, started;
        long once;
    }

    private static final Map<String, Alarm> alarms = new LinkedHashMap<>();

    public static synchronized boolean newAlarm(String title, String content, String fk, String flk) {
        if (TextUtils.isEmpty(fk)) {
            return false;
        }
        removeAlarm(fk);
        Alarm a = new Alarm();
        a.title = title;
        a.content = content;
        a.flk = flk;
        alarms.put(fk, a);
        return true;
    }

    public static synchronized boolean setAlarmTime(String fk, int hour, int minute, int second, String repeatType) {
        Alarm a = alarms.get(fk);
        if (a == null || hour < 0 || hour > 23 || minute < 0 || minute > 59 || second < 0 || second > 59) {
            return false;
        }
        a.hour = hour;
        a.minute = minute;
        a.second = second;
        a.repeat = repeatType == null ? "" : repeatType;
        a.once = 0;
        return true;
    }

    public static boolean setWeekRepeat(String fk, int day) {
        return setRepeat(fk, "week", day, 7, false);
    }

    public static boolean setMonthRepeat(String fk, int day) {
        return setRepeat(fk, "month", day, 31, false);
    }

    public static boolean setMonthRepeatBackwards(String fk, int day) {
        return setRepeat(fk, "month", day, 28, true);
    }

    private static synchronized boolean setRepeat(String fk, String repeat, int day, int max, boolean backwards) {
        Alarm a = alarms.get(fk);
        if (a == null || day < 1 || day > max) {
            return false;
        }
        a.repeat = repeat;
        a.day = day;
        a.backwards = backwards;
        return true;
    }

    public static boolean setOnce(String fk, int month, int day, int hour) {
        Calendar c = Calendar.getInstance();
        c.set(c.get(Calendar.YEAR), month - 1, day, hour, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (c.getTimeInMillis() <= System.currentTimeMillis()) {
            c.add(Calendar.YEAR, 1);
        }
        return month >= 1 && month <= 12 && day >= 1 && day <= 31 && hour >= 0 && hour <= 23
                && setOnceAt(fk, c.getTimeInMillis());
    }

    public static boolean setOnceUnixtime(String fk, long unixtime) {
        return setOnceAt(fk, unixtime * 1000);
    }

    public static boolean setOnceLater(String fk, int minutes) {
        return minutes > 0 && setOnceAt(fk, System.currentTimeMillis() + minutes * 60000L);
    }

    private static synchronized boolean setOnceAt(String fk, long at) {
        Alarm a = alarms.get(fk);
        if (a == null || at <= System.currentTimeMillis()) {
            return false;
        }
        a.once = at;
        return true;
    }

    public static synchronized boolean startAlarm(String fk) {
        Alarm a = alarms.get(fk);
        long at = a == null ? -1 : nextTime(a, System.currentTimeMillis());
        if (at < 0 || PushManager.context == null) {
            return false;
        }
        alarmManager().set(AlarmManager.RTC_WAKEUP, at, operation(fk, a));
        a.started = true;
        return true;
    }

    public static synchronized boolean stopPush(String fk) {
        Alarm a = alarms.get(fk);
        if (a == null || PushManager.context == null) {
            return false;
        }
        alarmManager().cancel(operation(fk, a));
        a.started = false;
        return true;
    }

    public static synchronized boolean removeAlarm(String fk) {
        if (!alarms.containsKey(fk)) {
            return false;
        }
        stopPush(fk);
        alarms.remove(fk);
        return true;
    }

    public static synchronized boolean removeAllAlarms() {
        for (String fk : alarms.keySet().toArray(new String[0])) {
            removeAlarm(fk);
        }
        return true;
    }

    public static synchronized String[] getAllAlarms() {
        return alarms.keySet().toArray(new String[0]);
    }

    /** An alarm went off: a one-time alarm is done, a repeating one is set for its next time. */
    static synchronized void fired(String fk) {
        Alarm a = alarms.get(fk);
        if (a != null && a.started) {
            a.started = false;
            if (a.once == 0) {
                startAlarm(fk);
            }
        }
    }

    private static long nextTime(Alarm a, long now) {
        if (a.once > 0) {
            return a.once > now ? a.once : -1;
        }
        if (a.hour < 0) {
            return -1;
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now);
        c.set(Calendar.HOUR_OF_DAY, a.hour);
        c.set(Calendar.MINUTE, a.minute);
        c.set(Calendar.SECOND, a.second);
        c.set(Calendar.MILLISECOND, 0);
        while (c.getTimeInMillis() <= now || !onDay(a, c)) {
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return c.getTimeInMillis();
    }

    private static boolean onDay(Alarm a, Calendar c) {
        if ("week".equals(a.repeat)) {
            return c.get(Calendar.DAY_OF_WEEK) == a.day;
        }
        if ("month".equals(a.repeat)) {
            int day = a.backwards ? c.getActualMaximum(Calendar.DAY_OF_MONTH) + 1 - c.get(Calendar.DAY_OF_MONTH)
                    : c.get(Calendar.DAY_OF_MONTH);
            return day == a.day;
        }
        return true;
    }

    private static AlarmManager alarmManager() {
        return (AlarmManager) PushManager.context.getSystemService(Context.ALARM_SERVICE);
    }

    private static PendingIntent operation(String fk, Alarm a) {
        Context ctx = PushManager.context;
        Intent intent = new Intent(PushClientReceiver.ACTION_NOTIFY).setPackage(ctx.getPackageName())
                .putExtra("fk", fk).putExtra("flk", a.flk).putExtra("title", a.title).putExtra("content", a.content);
        return PendingIntent.getBroadcast(ctx, fk.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
