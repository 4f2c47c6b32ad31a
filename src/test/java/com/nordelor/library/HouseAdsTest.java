/*
 * Exercises house ads on an activity that InitGame has started with empty id lists. The ads
 * covered are the full-screen dialog, the exit dialog that toggles on each call, and the
 * more-games link. Views in a dialog are found by text or content description, and each store link
 * is checked through the next started intent. Games already installed are left out of the ads
 * unless the static flag isShowAllHouseAds is set; tearDown clears that flag, because a static
 * value outlives each activity.
 */
package com.nordelor.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import com.nordelor.library.ads.ExitAdDialog;
import com.nordelor.library.ads.FullHouseAdDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class HouseAdsTest {
    private final RecordingCallback callback = new RecordingCallback(false);
    private CoolActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(CoolActivity.class).setup().get();
        activity.InitGame(new String[0], new String[0], new String[0], "", "", "key", "0", "", "release", callback);
        // Runs what InitGame posted, so IsFullHouseAdLoaded is true from the start of each case.
        idle();
    }

    @After
    public void tearDown() {
        CoolActivity.isShowAllHouseAds = false;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(Dialog dialog, String text) {
        ArrayList<View> views = new ArrayList<>();
        // Both text and content description are searched. When nothing matches, views.get(0)
        // throws and the case fails.
        dialog.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return views.get(0);
    }

    private void assertMarketOpened() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The data string is passed as the failure message, so a wrong link is shown in the
        // report.
        assertTrue(intent.getDataString(), intent.getDataString().matches("market://details\\?id=com\\.example\\.(puzzle|racing)"));
    }

    @Test
    public void fullHouseAdOpensStoreAndReportsClose() {
        assertTrue(activity.IsFullHouseAdLoaded());
        activity.ShowFullHouseAd("menu");
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof FullHouseAdDialog && dialog.isShowing());
        find(dialog, "House ad").performClick();
        assertMarketOpened();
        find(dialog, "Close").performClick();
        idle();
        // Closing the house ad reports it the same way an interstitial close is reported, with
        // HouseAd as the argument.
        assertTrue(callback.calls.contains("onInterstitialAdClosed(HouseAd)"));
    }

    @Test
    public void exitAdTogglesAndExitFinishes() {
        activity.ShowExitAd();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ExitAdDialog && dialog.isShowing());
        assertTrue(find(dialog, "House ad").isShown());
        // A second call hides the same dialog, and a third shows it again, so dialog still refers
        // to the live one.
        activity.ShowExitAd();
        idle();
        assertFalse(dialog.isShowing());
        activity.ShowExitAd();
        idle();
        find(dialog, "Exit").performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void moreGameOpensStore() {
        activity.MoreGame();
        idle();
        assertMarketOpened();
    }

    @Test
    public void installedGamesLeftOutUnlessShowAll() {
        for (String name : new String[] {"com.example.puzzle", "com.example.racing"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(activity.getPackageManager()).installPackage(info);
        }
        // With both promoted games installed, nothing is left to show. ShowFullHouseAd then logs
        // the KY_NoAdsFill event under MobclickAgent.
        assertFalse(activity.IsFullHouseAdLoaded());
        activity.ShowFullHouseAd("menu");
        idle();
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream().anyMatch(l -> l.msg.contains("KY_NoAdsFill")));
        CoolActivity.isShowAllHouseAds = true;
        // The flag takes effect at once, with no reload.
        assertTrue(activity.IsFullHouseAdLoaded());
    }

    @Test
    public void noStoreShowsToast() {
        // The store intent can't resolve here, so MoreGame falls back to a toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.MoreGame();
        idle();
        assertEquals("Market Not Found", ShadowToast.getTextOfLatestToast());
    }
}
