/*
 * Checks what a launch sets up and what InitGame does afterwards. At create the activity reads
 * saved flags from preferences, places a splash ImageView inside the UnityPlayer and registers one
 * notification channel. InitGame reports onInitOver once the looper idles, but the splash only
 * goes away after 250 ms more of looper time.
 */
package com.nordelor.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchShowsSplashInPlayerAndReadsSavedFlags() {
        // commit writes at once, so the flag is saved before onCreate reads it; the file and key
        // names must match the ones the activity uses.
        RuntimeEnvironment.getApplication().getSharedPreferences("preference_file_key", 0)
                .edit().putBoolean("pay_user_key", true).commit();

        CoolActivity activity = Robolectric.buildActivity(CoolActivity.class).setup().get();

        // The UnityPlayer is the first child of the content view, and the splash is the player's
        // first child.
        UnityPlayer unityPlayer = (UnityPlayer) ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(unityPlayer.getChildAt(0) instanceof ImageView);
        assertNotNull(unityPlayer.getChildAt(0).getBackground());
        assertTrue(activity.IsPayUser());
        assertFalse(activity.IsRateUs());
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, manager.getNotificationChannels().size());
    }

    @Test
    public void initGameReportsInitOverAndHidesSplashAfter250ms() {
        CoolActivity activity = Robolectric.buildActivity(CoolActivity.class).setup().get();
        RecordingCallback callback = new RecordingCallback(false);
        UnityPlayer unityPlayer = (UnityPlayer) ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);

        activity.InitGame(new String[0], new String[0], new String[0], "", "", "key", "0", "", "release", callback);
        shadowOf(Looper.getMainLooper()).idle();
        // With empty id lists, onInitOver is the only call made.
        assertEquals("[onInitOver()]", callback.calls.toString());
        assertEquals(1, unityPlayer.getChildCount());

        // The splash is removed by a task delayed 250 ms; idle alone didn't run it, so the clock
        // has to be advanced.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(0, unityPlayer.getChildCount());
    }
}
