/*
 * Checks that CoolActivity's analytics, rating and mail calls reach their targets. Each analytics
 * call is seen as a "onEvent"/"logEvent" line that Robolectric's ShadowLog keeps under the tag
 * MobclickAgent, FirebaseAnalytics or AppsFlyerLib, and these lines are read after the main looper
 * has been idled. The rating and mail cases instead read the intents the activity started, through
 * shadowOf(activity). Each case gets a fresh activity from setUp.
 */
package com.nordelor.library;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    private CoolActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(CoolActivity.class).setup().get();
    }

    /**
     * Ends every message with '\n', so a match such as "onEvent KY_A\n" takes the whole line and
     * can't also match "onEvent KY_A menu".
     */
    private static String log(String tag) {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            sb.append(item.msg).append('\n');
        }
        return sb.toString();
    }

    @Test
    public void eventsReachUmengFirebaseAndAppsFlyer() {
        // UMEvent forwards to both FirebaseLogEvent and both AppsflyerLogEvent forms.
        activity.UMEvent("KY_A");
        activity.UMEvent("KY_B", "menu");
        activity.UMEvent("KY_C", Map.of("adType", "interstitial"));
        activity.AppsflyerLogPurchaseEvent("gems", "USD", 4990000L);
        // Runs any work the calls posted to the main looper before the logs are read.
        ShadowLooper.idleMainLooper();

        String um = log("MobclickAgent");
        assertThat(um, containsString("onEvent KY_A\n"));
        assertThat(um, containsString("onEvent KY_B menu\n"));
        assertThat(um, containsString("onEvent KY_C {adType=interstitial}\n"));
        String fb = log("FirebaseAnalytics");
        assertThat(fb, containsString("logEvent KY_A {value=}\n"));
        assertThat(fb, containsString("logEvent KY_B {value=menu}\n"));
        assertThat(fb, containsString("logEvent KY_C {adType=interstitial}\n"));
        String af = log("AppsFlyerLib");
        // AppsFlyer gets the single value under af_event_value, while the Map form reaches it as
        // an empty map, unlike Firebase, which gets the map's entries.
        assertThat(af, containsString("logEvent KY_A {af_event_value=}\n"));
        assertThat(af, containsString("logEvent KY_B {af_event_value=menu}\n"));
        assertThat(af, containsString("logEvent KY_C {}\n"));
        // The revenue is given in micros and logged in currency units: 4990000 / 1,000,000 = 4.99.
        assertThat(af, containsString("logEvent af_purchase {af_currency=USD, af_revenue=4.99, af_content_id=gems}\n"));
    }

    @Test
    public void progressEventsCarryTheirParameters() {
        activity.UMStartLevel("3");
        activity.UMFinishLevel("3");
        activity.UMFailLevel("4");
        activity.LevelUp(5, "hero");
        activity.EarnVirtualCurrency("gems", 10);
        activity.SpendVirtualCurrency("sword", "gems", 7);
        ShadowLooper.idleMainLooper();

        String fb = log("FirebaseAnalytics");
        assertThat(fb, containsString("logEvent level_start {level_name=3}\n"));
        // Finish and fail both log level_end, told apart only by success 1 or 0.
        assertThat(fb, containsString("logEvent level_end {level_name=3, success=1}\n"));
        assertThat(fb, containsString("logEvent level_end {level_name=4, success=0}\n"));
        assertThat(fb, containsString("logEvent level_up {character=hero, level=5}\n"));
        // Currency amounts are logged as doubles, so 10 shows as 10.0.
        assertThat(fb, containsString("logEvent earn_virtual_currency {value=10.0, virtual_currency_name=gems}\n"));
        assertThat(fb, containsString("logEvent spend_virtual_currency {item_name=sword, value=7.0, virtual_currency_name=gems}\n"));
        String af = log("AppsFlyerLib");
        assertThat(af, containsString("logEvent af_level_start {af_level=3}\n"));
        assertThat(af, containsString("logEvent af_level_end {af_level=3, af_level_success=1}\n"));
        assertThat(af, containsString("logEvent af_level_end {af_level=4, af_level_success=0}\n"));
    }

    @Test
    public void rateUsOpensStoreAndIsRememberedAcrossLaunches() {
        activity.RateUs();
        ShadowLooper.idleMainLooper();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), intent.getDataString());
        assertTrue(activity.IsRateUs());
        // A newly built activity also reports true, so the flag is stored beyond the activity
        // instance.
        assertTrue(Robolectric.buildActivity(CoolActivity.class).setup().get().IsRateUs());
    }

    @Test
    public void rateUsWithoutStoreShowsToastAndStaysUnrated() {
        // With checkActivities(true), Robolectric throws ActivityNotFoundException for an intent
        // that no activity resolves, so opening the store fails.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.RateUs();
        ShadowLooper.idleMainLooper();

        assertEquals("Market Not Found", ShadowToast.getTextOfLatestToast());
        // The flag is only set when the store actually opened.
        assertFalse(activity.IsRateUs());
    }

    @Test
    public void sendMailShowsChooserOverMailtoIntent() {
        activity.SendMail("a@b.com", "Hi", "Body");

        // No idle comes first, so the chooser is expected to be started by the time SendMail
        // returns.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:a@b.com", mail.getDataString());
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Body", mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}
