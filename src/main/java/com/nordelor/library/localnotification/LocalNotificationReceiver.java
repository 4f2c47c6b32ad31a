/*
 * Turns a fired alarm into a posted notification. Title, message, sound, vibration, target
 * activity and id all come from the extras that LocalNotificationFacade set.
 */
package com.nordelor.library.localnotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.nordelor.library.utils.CoolLog;

/**
 * Posts the notification that LocalNotificationFacade scheduled. A tap opens the activity named
 * by the className extra.
 */
public class LocalNotificationReceiver extends BroadcastReceiver {
    private static final String TAG = "LocalNotificationReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent without an id posts under 0.
        int id = intent.getIntExtra("id", 0);
        CoolLog.Debug(TAG, "onReceive id:" + id);
        // CLEAR_TOP removes activities above an existing instance of the target in its task.
        Intent open = new Intent().setClassName(context, intent.getStringExtra("className"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Builds the defaults bitmask. playSound true with vibrate false gives DEFAULT_SOUND
        // alone, and both false give 0, which means no default sound or vibration.
        int defaults = (intent.getBooleanExtra("playSound", false) ? Notification.DEFAULT_SOUND : 0)
                | (intent.getBooleanExtra("vibrate", false) ? Notification.DEFAULT_VIBRATE : 0);
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, LocalNotificationFacade.CHANNEL_ID)
                : new Notification.Builder(context);
        builder.setSmallIcon(android.R.drawable.sym_def_app_icon)
                .setContentTitle(intent.getStringExtra("title"))
                .setContentText(intent.getStringExtra("message"))
                .setDefaults(defaults)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, open,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // Posting under the same id replaces an earlier notification with that id.
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, builder.build());
    }
}
