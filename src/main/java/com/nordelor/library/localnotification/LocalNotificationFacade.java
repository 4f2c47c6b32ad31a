/*
 * Schedules one-off local notifications through AlarmManager and cancels them all at once.
 * createLocalNotification packs the content into extras of a broadcast to
 * LocalNotificationReceiver, uses the notification id as request code, and records the id in
 * shared preferences. cancelNotifications rebuilds a matching PendingIntent for each recorded id
 * to cancel its alarm, then clears the record and every posted notification. On Android 8.0 and
 * later, init must run first, because posting needs the channel it creates.
 */
package com.nordelor.library.localnotification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;

import com.nordelor.library.utils.CoolLog;

import java.util.HashSet;
import java.util.Set;

/**
 * Schedules local notifications through AlarmManager. LocalNotificationReceiver posts them when
 * the alarm fires.
 */
public class LocalNotificationFacade {
    private static final String TAG = "LocalNotificationFacade";
    static final String CHANNEL_ID = "cool_notifications";
    // The scheduled ids are kept here, so cancelNotifications can reach alarms of earlier launches.
    private static final String PREFS = "local_notifications";
    private static final String IDS = "ids";

    public static void init(Context context, String name) {
        // Channels exist only from Android 8.0, and earlier versions post without one. Creating an
        // existing channel again only updates it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    public static void createLocalNotification(Activity activity, String className, int delay, String title, boolean playSound, boolean vibrate, String message, int id) {
        CoolLog.Debug(TAG, "createLocalNotification id:" + id + " delay:" + delay);
        Intent intent = new Intent(activity, LocalNotificationReceiver.class)
                .putExtra("className", className)
                .putExtra("title", title)
                .putExtra("playSound", playSound)
                .putExtra("vibrate", vibrate)
                .putExtra("message", message)
                .putExtra("id", id);
        // The same id gives the same PendingIntent, so the new alarm replaces a pending one.
        alarmManager(activity).set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + delay * 1000L, pendingIntent(activity, intent, id));
        SharedPreferences preferences = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Copied because the set returned by getStringSet must not be modified in place.
        Set<String> ids = new HashSet<>(preferences.getStringSet(IDS, new HashSet<>()));
        ids.add(String.valueOf(id));
        preferences.edit().putStringSet(IDS, ids).apply();
    }

    public static void cancelNotifications(Activity activity) {
        SharedPreferences preferences = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        for (String id : preferences.getStringSet(IDS, new HashSet<>())) {
            // No extras are needed here, because PendingIntent matching ignores extras. The same
            // receiver class and request code are enough to find the alarm.
            Intent intent = new Intent(activity, LocalNotificationReceiver.class);
            alarmManager(activity).cancel(pendingIntent(activity, intent, Integer.parseInt(id)));
        }
        // Every recorded id has been cancelled, so the record starts empty for the next batch.
        preferences.edit().remove(IDS).apply();
        ((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    private static AlarmManager alarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private static PendingIntent pendingIntent(Context context, Intent intent, int id) {
        return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
