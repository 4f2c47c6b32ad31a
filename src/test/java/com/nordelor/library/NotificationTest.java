/*
 * Checks the local notifications that CoolActivity schedules. Each test schedules them with
 * CreateLocalNotification, moves the main looper's clock forward, and then reads what
 * Robolectric's notification manager holds. The manager is fetched once in setUp, and every test
 * reads that same shadow.
 */
package com.nordelor.library;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Notification;
import android.app.NotificationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private CoolActivity activity;
    private ShadowNotificationManager shown;

    @Before
    public void setUp() {
        // This makes alarms fire as soon as the looper clock passes their time. Without it, moving
        // the clock forward would never post the delayed notifications.
        ShadowAlarmManager.setAutoSchedule(true);
        activity = Robolectric.buildActivity(CoolActivity.class).setup().get();
        shown = shadowOf(activity.getSystemService(NotificationManager.class));
    }

    /**
     * Reads the title or text from the notification's extras. A missing key gives null, and
     * toString on it would throw here rather than return null.
     */
    private static String text(Notification n, String key) {
        return n.extras.getCharSequence(key).toString();
    }

    @Test
    public void shownAfterDelayAndOpensActivity() {
        // The asserts show how the arguments are used: 5 is the delay in seconds, the true/false
        // flags give DEFAULT_SOUND, and 7 is the id it is posted under. So nothing is shown at 4
        // s, and it is shown at 5 s.
        activity.CreateLocalNotification(5, "Lives full", true, false, "Come back", 7);
        idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(0, shown.size());
        idleMainLooper(1, TimeUnit.SECONDS);
        Notification n = shown.getNotification(7);
        assertEquals("Lives full", text(n, Notification.EXTRA_TITLE));
        assertEquals("Come back", text(n, Notification.EXTRA_TEXT));
        assertEquals(Notification.DEFAULT_SOUND, n.defaults);
        // Tapping the notification must open CoolActivity. This is checked through the intent
        // saved inside its content PendingIntent.
        assertEquals(CoolActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void sameIdReplacesEarlierOne() {
        activity.CreateLocalNotification(1, "First", false, false, "a", 3);
        idleMainLooper(1, TimeUnit.SECONDS);
        // The same id 3 is posted again after the first has shown. The manager keeps one entry
        // with the newer title, and the false/true flags now give DEFAULT_VIBRATE.
        activity.CreateLocalNotification(1, "Second", false, true, "b", 3);
        idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, shown.size());
        assertEquals("Second", text(shown.getNotification(3), Notification.EXTRA_TITLE));
        assertEquals(Notification.DEFAULT_VIBRATE, shown.getNotification(3).defaults);
    }

    @Test
    public void cancelDropsPendingAndShown() {
        activity.CreateLocalNotification(1, "Shown", false, false, "a", 1);
        activity.CreateLocalNotification(5, "Pending", false, false, "b", 2);
        idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, shown.size());
        // This must clear both the shown id 1 and the pending id 2. Idling the full 5 s proves
        // that id 2 never appears later.
        activity.CancelNotifications();
        idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(0, shown.size());
    }
}
