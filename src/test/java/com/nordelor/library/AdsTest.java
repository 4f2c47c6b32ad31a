/*
 * Robolectric tests that drive CoolActivity as the game would: InitGame, then show and load calls,
 * with the main looper idled so posted work can run. Results are read from the recording callback,
 * from counts of log messages by tag, and from the activity's view tree. Static fields of
 * CoolActivity survive from one test to the next, so the banner switches are set through
 * reflection and reset after each test.
 */
package com.nordelor.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private final RecordingCallback callback = new RecordingCallback(false);

    @After
    public void resetBanner() throws Exception {
        setStatic("showBannerAd", false);
        setStatic("AdBannerId", "");
    }

    // As Unity's AndroidJavaClass.SetStatic does, private fields included.
    private static void setStatic(String name, Object value) throws Exception {
        Field field = CoolActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private CoolActivity start(CoolActivity activity, String coolAppId, String adId) {
        // Passes adId twice and fixed values for everything else, so tests vary only the coolAppId
        // and the ad id.
        activity.InitGame(new String[0], new String[0], new String[0], adId, adId, "key", coolAppId, "", "release", callback);
        return activity;
    }

    private static CoolActivity launch() {
        return Robolectric.buildActivity(CoolActivity.class).setup().get();
    }

    private static ViewGroup root(CoolActivity activity) {
        // The layout the activity set as its content. The banner tests read its second child.
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static long count(String tag, String text) {
        // Counts log lines under tag whose message contains text, so one substring can match
        // several kinds of message.
        return ShadowLog.getLogsForTag(tag).stream().filter(log -> log.msg.contains(text)).count();
    }

    @Test
    public void interstitialShowsClosesAndReloads() {
        CoolActivity activity = start(launch(), "0", "unit");
        idleMainLooper();
        activity.ShowInterstitial("level_end");
        idleMainLooper();
        assertTrue(callback.calls.contains("onInterstitialAdClosed(StandInAdapter)"));
        assertEquals(2, count("MobclickAgent", "KY_InterstitialAd")); // showed and closed
        // One load at start and one more after the close.
        assertEquals(2, count("InterstitialAd", "load"));
        assertTrue(activity.IsInterstitialLoaded());
    }

    @Test
    public void rewardedRewardsClosesAndReloadsOneLoadAtATime() {
        CoolActivity activity = start(launch(), "0", "unit");
        // Called while the first load is still pending. A count of one shows it starts no second
        // load.
        activity.LoadAllAds(); // a load is in flight
        assertEquals(1, count("RewardedAd", "load"));
        idleMainLooper();
        activity.ShowRewardedVideo("shop");
        idleMainLooper();
        assertTrue(callback.calls.contains("onRewardedAdClosed(true, StandInAdapter)"));
        assertEquals(2, count("MobclickAgent", "RewardedAd")); // showed and closed
        assertEquals(2, count("RewardedAd", "load"));
        assertTrue(activity.IsRewardedVideoLoaded());
    }

    @Test
    public void bannerAtBottomShownWhenAskedAndScaledOnNarrowScreen() throws Exception {
        setStatic("showBannerAd", true);
        setStatic("AdBannerId", "banner");
        CoolActivity activity = start(launch(), "0", "unit");
        idleMainLooper();
        ViewGroup container = (ViewGroup) root(activity).getChildAt(1);
        View banner = container.getChildAt(0);
        int[] rules = ((RelativeLayout.LayoutParams) container.getLayoutParams()).getRules();
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertEquals(0.8f, container.getScaleX(), 0.001f);
        assertEquals(50f, container.getPivotY(), 0.001f); // scaled toward the bottom edge
        // The banner stays hidden until ShowBannerAd is called, even with showBannerAd set.
        assertEquals(View.GONE, banner.getVisibility());
        activity.ShowBannerAd("home");
        assertEquals(View.VISIBLE, banner.getVisibility());
        activity.HideBannerAd("home");
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void consentComesBeforeAdsThenPrivacyOptions() {
        CoolActivity activity = start(launch(), "1234", "unit");
        // Nothing is logged before the looper runs, so ad setup waits for the consent step.
        assertEquals(0, count("MobclickAgent", "KY_InitAd"));
        idleMainLooper();
        assertEquals(1, count("UserMessagingPlatform", "consent form shown"));
        assertEquals(1, count("MobclickAgent", "KY_InitAd canRequestAds"));
        assertTrue(activity.IsInterstitialLoaded());
        assertTrue(activity.IsPrivacyOptionsRequired());
        activity.ShowPrivacyOptions();
        assertEquals(1, count("UserMessagingPlatform", "privacy options form shown"));
    }

    @Test
    public void initAdsLogsEverySourceButStartsAdsOnce() throws Exception {
        CoolActivity first = launch();
        first.LoadAllAds(); // before InitGame: logged, nothing starts
        start(first, "1234", "unit");
        idleMainLooper();
        setStatic("showBannerAd", true);
        setStatic("AdBannerId", "banner");
        CoolActivity second = start(launch(), "1234", "unit");
        assertEquals(2, count("MobclickAgent", "KY_InitAd canRequestAds")); // stored consent: at once
        idleMainLooper(); // the consent form callback reaches InitAds again
        assertEquals(3, count("MobclickAgent", "KY_InitAd canRequestAds"));
        // There are three InitAd reports but a single LoadAds, so ads are started once however
        // many times InitAds is reached.
        assertEquals(1, count("MobclickAgent", "KY_InitAd LoadAds"));
        assertEquals(2, count("InterstitialAd", "load"));
        // A second banner would make this three.
        assertEquals(2, root(second).getChildCount()); // the player and one banner
    }

    @Test
    public void showWithoutAdLogsNoFillAndLoads() {
        CoolActivity activity = start(launch(), "0", "");
        idleMainLooper();
        // An empty ad id is expected to leave nothing loaded.
        assertFalse(activity.IsInterstitialLoaded());
        activity.ShowInterstitial("menu");
        idleMainLooper();
        activity.ShowRewardedVideo("shop");
        idleMainLooper();
        // Each show with nothing loaded is logged once under its ad type.
        assertEquals(1, count("MobclickAgent", "adType=interstitial"));
        assertEquals(1, count("MobclickAgent", "adType=rewardedVideo"));
        assertEquals(3, count("InterstitialAd", "load"));
        assertEquals(3, count("RewardedAd", "load")); // failed loads free the loading guard
    }
}
