/*
 * Hosts a Unity game and connects it to ads, in-app billing, user consent and analytics. The game
 * calls InitGame once with product ids, ad unit ids and a CoolPluginCallback. That call opens the
 * isInitGame gate that InitAds and the ad loaders check, then either runs the consent flow or
 * skips it, builds the billing connector and later removes the splash. Full-screen ads are cached
 * in mInterstitialAd and mRewardedAd: the Is*Loaded queries read them, the Show* methods use them,
 * and the dismissal callbacks clear and refill them. Billing and ad results return to the game
 * through mCoolPluginCallback on the UI thread, while most events are sent to Umeng, Firebase and
 * AppsFlyer through the UMEvent overloads.
 */
package com.nordelor.library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.unitmdf.UnityPlayerNative;
import com.appsflyer.AppsFlyerLib;
import com.nordelor.library.ads.ExitAdDialog;
import com.nordelor.library.ads.FullHouseAdDialog;
import com.nordelor.library.ads.HouseAdsController;
import com.nordelor.library.billing.BillingConnector;
import com.nordelor.library.billing.BillingEventListener;
import com.nordelor.library.billing.enums.ProductType;
import com.nordelor.library.billing.enums.SkuProductType;
import com.nordelor.library.billing.models.BillingResponse;
import com.nordelor.library.billing.models.PurchaseInfo;
import com.nordelor.library.localnotification.LocalNotificationFacade;
import com.nordelor.library.utils.AppSigning;
import com.nordelor.library.utils.CoolLog;
import com.nordelor.library.utils.CoolUtils;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.unity3d.ads.metadata.MetaData;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.vungle.ads.VunglePrivacySettings;

import org.jetbrains.annotations.NotNull;

import hm.mod.update.up;
import hm.y8.e;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Extends the Unity player activity, so the Unity view stays the core of the window. The public
 * methods are entry points the game calls, and most of them post their work to the UI thread with
 * runOnUiThread.
 */
public class CoolActivity extends UnityPlayerActivity {
    private static final String TAG = CoolActivity.class.getName();

    /**
     * Set by InitGame and read when the billing connector is built, so InitGame must assign it
     * before InitBillingClient runs.
     */
    private static String BASE_64_ENCODED_PUBLIC_KEY;
    /**
     * Ad unit ids stay empty until InitGame copies them in. InitGame assigns them before it can
     * reach InitAds, because the loaders read them when they build each request.
     */
    private static String AdMobInterstitialId = "";
    private static String AdMobRewardedId = "";
    /**
     * The banner is created only when this id is non-empty and showBannerAd is true.
     */
    private static String AdBannerId = "";

    /**
     * InitGame turns this on when the environment string contains "test", and nothing here turns
     * it off again. It also sets AppsFlyer debug logging.
     */
    public static boolean isDebug = false;

    // Banner Ad
    private AdView mAdView;
    private View adView;
    /**
     * Root layout that wraps the Unity view. It exists only when showBannerAd was true during
     * onCreate, and InitAds adds the banner container to it under the same condition.
     */
    private RelativeLayout mNewLayout;
    private RelativeLayout mAdBannerViewLayout;
    /**
     * Created in InitGame. MoreGame checks it for null before use.
     */
    private HouseAdsController mHouseAdsController;
    /**
     * Set while a rewarded request is in flight, so repeated LoadRewardedAd calls do not start
     * overlapping loads. Both load callbacks clear it.
     */
    boolean isLoadingRewardAd;
    /**
     * Assigned only in UMPRequest, so it stays null when InitGame skips consent with coolAppId
     * "0".
     */
    private ConsentInformation mConsentInformation;

    // house ad
    private FullHouseAdDialog mFullAdDialog;
    /**
     * Built in InitGame, like mFullAdDialog. ShowExitAd and the full house ad methods use both
     * dialogs without a null check, so they require InitGame to have run first.
     */
    private ExitAdDialog mExitAdDialog;

    // billing connector
    private BillingConnector mBillingConnector;

    /// mediation adapters
    private InterstitialAd mInterstitialAd;
    /**
     * Each slot holds at most one loaded ad, and non-null means ready to show. The dismiss and
     * failed-to-show callbacks set it back to null so the same ad is never shown twice.
     */
    private RewardedAd mRewardedAd;

    // splash
    private ImageView mSplashView = null;
    /**
     * Becomes true the first time InitAds gets past its isInitGame check. After that, InitAds
     * returns early and LoadAds requests ads instead of initializing.
     */
    private boolean isMobileAdsInitializeCalled = false;
    /**
     * Must be set before onCreate runs. onCreate builds the wrapping layout only when this is
     * true, and InitAds adds the banner to that layout.
     */
    public static boolean showBannerAd = false;
    public static boolean isShowAllHouseAds = false;
    /**
     * Set to this activity in onCreate. The signing getters and the ad-network consent metadata
     * use it.
     */
    private Context mContext;

    // product ids
    List<String> mConsumableIds = new ArrayList<>();
    /**
     * InitGame replaces these with fixed-size lists from Arrays.asList. Their combined size is the
     * number of prices onProductsFetched waits for before notifying the game.
     */
    List<String> mNonConsumableIds = new ArrayList<>();
    List<String> mSubscriptionIds = new ArrayList<>();

    // online prices
    Map<String, String> mOnlinePrices = new HashMap<>();

    // plugin callback
    private CoolPluginCallback mCoolPluginCallback;

    // report ad events automatically
    public static boolean autoUMEvent = true;

    // device id
    private String mAndroidId = "";

    // version code
    private int mVersionCode = 0;

    // shared preferences
    private SharedPreferences mSharedPreferences;
    /**
     * Name of the private preferences file that holds the rate-us and pay-user flags.
     */
    private final String preferenceFileKey = "preference_file_key";
    private final String rateUsKey = "rate_us_key";
    private final String payUserKey = "pay_user_key";

    // firebase Analytics
    private FirebaseAnalytics mFirebaseAnalytics;

    // auto ad event key
    private String showInterstitialAdTime = "";
    /**
     * The show callbacks fill these and the close callbacks read them, so the close event can
     * report where and when the ad appeared. They keep their last values until the next show.
     */
    private String showRewardedAdTime = "";
    private String interstitialAdPosition = "";
    private String rewardedAdPosition = "";
    /**
     * Reset to false just before a rewarded ad is shown and set to true in the earned-reward
     * callback. The dismissal callback reports its value to the game.
     */
    private boolean getReward = false;
    /**
     * Gate checked by InitAds and by both full-screen loaders. Nothing loads until InitGame sets
     * it.
     */
    private boolean isInitGame = false;
    /**
     * Loaded from preferences in onCreate and set to true once a purchase is acknowledged or
     * consumed. Nothing here clears it.
     */
    private boolean isPayUser = false;
    private boolean isRateUs = false;

    /**
     * Counts InitBillingClient calls. InitGame brings it to 1, and BuyItem rebuilds the connector
     * only while it is below 3, which allows at most two retries.
     */
    private int billingInitializeCalledTimes = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The first line
        up.process(this);
        e.a(this);

        CoolLog.Debug(TAG, "onCreate");
        // super.onCreate creates mUnityPlayer, so the splash and layout work below must come after
        // it.
        super.onCreate(savedInstanceState);
        mContext = this;

        // Going fullscreen and wrapping the player in a RelativeLayout lets the banner be laid
        // over the game view.
        if (showBannerAd) {
            mNewLayout = new RelativeLayout(this);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            setNoDecorView();
        }

        // The splash is added as a child of mUnityPlayer, so it moves with the player when the
        // player is placed in mNewLayout below.
        ShowSplash();

        if (showBannerAd) {
            if (mUnityPlayer != null) {
                // A view can have only one parent, and addView throws if it already has one. So
                // the player is first detached from the content view the base activity gave it.
                ViewGroup playerParent = (ViewGroup) mUnityPlayer.getParent();
                if (playerParent != null) {
                    playerParent.removeView(mUnityPlayer);
                }
            }

            mNewLayout.addView(mUnityPlayer);
            setContentView(mNewLayout);
        }

        // The two flags survive restarts and are exposed through IsPayUser and IsRateUs.
        mSharedPreferences = getSharedPreferences(preferenceFileKey, Context.MODE_PRIVATE);
        isRateUs = mSharedPreferences.getBoolean(rateUsKey, false);
        isPayUser = mSharedPreferences.getBoolean(payUserKey, false);
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        mAndroidId = Settings.System.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        CoolLog.Debug("mAndroidId:" + mAndroidId);
        // If the package lookup fails, mVersionCode stays 0, and RateUs then sends 0 as its event
        // label.
        try {
            PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            mVersionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            CoolLog.Debug(TAG, e.toString());
        }
        CoolLog.Debug("mVersionCode:" + mVersionCode);

        // The UMEvent overloads and the level methods call logEvent on this instance without a
        // null check, so it must exist before any of them run.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        LocalNotificationFacade.init(this, "Cool");

        UnityPlayerNative.Init(this);
    }

    @SuppressLint("ObsoleteSdkInt")
    private void setNoDecorView() {
        // From API 19 on, immersive sticky mode hides the status and navigation bars. A swipe
        // shows them briefly, and they hide again afterwards.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            //低于4.4android4.3不能使用这个。
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    public void onResume() {
        CoolLog.Debug(TAG, "onResume");
        super.onResume();
        // mAdView exists only after InitAds has built a banner, which is why these lifecycle hooks
        // check for null.
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onPause() {
        CoolLog.Debug(TAG, "onPause");
        super.onPause();
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        CoolLog.Debug(TAG, "onDestroy");
        super.onDestroy();
        // Both objects can be null: the connector if InitGame never ran, the banner if none was
        // configured.
        if (mBillingConnector != null) {
            mBillingConnector.release();
        }

        if (mAdView != null) {
            mAdView.destroy();
        }
    }

    private void UMPRequest(){
        CoolLog.Debug(TAG, "UMPRequest");
        // Tag-for-under-age is off, so consent is requested as for adult users.
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();
        // Instances a ConsentInformation
        mConsentInformation = UserMessagingPlatform.getConsentInformation(this);
        // requestConsentInfoUpdate is asynchronous. The success path may show a form first. Every
        // outcome (success, form error or request error) ends in InitAds, each with its own label
        // for the KY_InitAd event. Repeat calls do no harm because InitAds runs its body only
        // once.
        mConsentInformation.requestConsentInfoUpdate(this, params, () -> {
            CoolLog.Debug(TAG, "UMP OnConsentInfoUpdateSuccessListener");
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(this, loadAndShowError -> {
                CoolLog.Debug(TAG, "UMP loadAndShowError");
                if (loadAndShowError != null) {
                    // Consent gathering failed.
                    CoolLog.Error(TAG, "UMP loadAndShowError： " + String.format("%s: %s", loadAndShowError.getErrorCode(), loadAndShowError.getMessage()));
                }

                if (mConsentInformation.canRequestAds()){
                    InitAds("canRequestAds");
                }else {
                    InitAds("loadAndShowError");
                }

            });
        }, requestConsentError -> {
            // Consent gathering failed.
            CoolLog.Error(TAG, "UMP requestConsentError： " + String.format("%s: %s", requestConsentError.getErrorCode(), requestConsentError.getMessage()));
            InitAds("requestConsentError");
        });

        // Checks the consent status already stored on the device right away, so a returning user's
        // ads can start without waiting for the update callback. When that callback arrives later,
        // its InitAds call returns early.
        CoolLog.Debug(TAG, "UMP canRequestAds " + mConsentInformation.canRequestAds());
        if (mConsentInformation.canRequestAds()){
            InitAds("canRequestAds");
        }
    }

    public void ShowPrivacyOptions(){
        // The form callback is empty, so any form error is dropped.
        UnityPlayer.currentActivity.runOnUiThread(() -> UserMessagingPlatform.showPrivacyOptionsForm(CoolActivity.this, formError -> {

        }));
    }

    /**
     * KY_InitAd is logged before the gates, so it fires even for calls that return early. For
     * example, UMPRequest can log "canRequestAds" twice while initializing only once.
     */
    private void InitAds(String from){
        CoolLog.Debug(TAG, "InitAds from: " + from);
        UMEvent("KY_InitAd", from);

        if (!isInitGame){
            CoolLog.Debug(TAG, "InitAds Please initGame");
            return;
        }

        if (isMobileAdsInitializeCalled) {
            CoolLog.Debug(TAG, "InitAds has Called");
            return;
        }
        // The flag is set before the thread starts, so a second call made while initialization is
        // still running already sees it.
        isMobileAdsInitializeCalled = true;

        // Initialize the Google Mobile Ads SDK on a background thread.
        new Thread(() -> {
            // When initialization completes, the state of every adapter is logged. GDPR consent is
            // then recorded as granted for the Unity Ads and Vungle SDKs, whatever the UMP outcome
            // was.
            MobileAds.initialize(CoolActivity.this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    // Log the initialization status of each adapter.
                    Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                    for (String adapterClass : statusMap.keySet()) {
                        AdapterStatus status = statusMap.get(adapterClass);
                        String logMessage =
                                String.format(
                                        "Adapter name: %s, Description: %s, Latency: %d",
                                        adapterClass, status.getDescription(), status.getLatency());
                        CoolLog.Debug(TAG, logMessage);
                    }

                    MetaData gdprMetaData = new MetaData(mContext);
                    gdprMetaData.set("gdpr.consent", true);
                    gdprMetaData.commit();
                    VunglePrivacySettings.setGDPRStatus(true, "v1.0.0");
                }
            });
        }).start();

        // banner ads
        if (!TextUtils.isEmpty(AdBannerId) && showBannerAd) {
            // Built only when a banner unit id exists and banner mode is on.
            mAdView = new AdView(UnityPlayer.currentActivity);
            mAdView.setAdSize(AdSize.BANNER);
            mAdView.setAdUnitId(AdBannerId);
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    CoolLog.Debug(TAG, "Banner onAdLoaded");
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    CoolLog.Debug(TAG, "Banner onAdFailedToLoad: " + adError.getMessage());
                }

                @Override
                public void onAdOpened() {
                    CoolLog.Debug(TAG, "Banner onAdOpened");
                }

                @Override
                public void onAdClicked() {
                    CoolLog.Debug(TAG, "Banner onAdClicked");
                }

                @Override
                public void onAdClosed() {
                    CoolLog.Debug(TAG, "Banner onAdClosed");
                }
            });

            mAdBannerViewLayout = new RelativeLayout(UnityPlayer.currentActivity);
            RelativeLayout.LayoutParams adParams =
                    new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
            mAdBannerViewLayout.addView(mAdView, adParams);

            // Uses the bottom-aligned params from getBannerAdParams. mNewLayout is non-null here
            // only because showBannerAd was also true during onCreate.
            mNewLayout.addView(mAdBannerViewLayout, getBannerAdParams());
            reSizeAdNativeView();

            // The banner starts hidden and appears only when the game calls ShowBannerAd, but
            // LoadAds still loads it in the background.
            mAdView.setVisibility(View.GONE);
        }

        // isMobileAdsInitializeCalled is already true here, so LoadAds goes straight to requesting
        // ads. Requests start at once, not from the completion listener.
        LoadAds();
    }

    /**
     * Scales the banner container to 80% on narrow screens only, meaning a width of 500 px or
     * less. The pivot is the bottom center, so it shrinks toward the bottom: a 320x50 measure
     * gives a pivot of (160, 50) and a visible size of 256x40.
     */
    private void reSizeAdNativeView() {
        DisplayMetrics displayMetrics = UnityPlayer.currentActivity.getResources().getDisplayMetrics();
        if (displayMetrics.widthPixels > 500) {
            return;
        }
        // UNSPECIFIED specs let the container report its natural size before it has been laid out.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        mAdBannerViewLayout.measure(w, h);
        int height = mAdBannerViewLayout.getMeasuredHeight();
        int width = mAdBannerViewLayout.getMeasuredWidth();
        mAdBannerViewLayout.setPivotX(width / 2);
        mAdBannerViewLayout.setPivotY(height);
        mAdBannerViewLayout.setScaleX(0.8f);
        mAdBannerViewLayout.setScaleY(0.8f);
    }

    /**
     * Wrap-content params that ask RelativeLayout to align the banner with the parent's bottom and
     * center it, with zero margins.
     */
    public RelativeLayout.LayoutParams getBannerAdParams() {
        RelativeLayout.LayoutParams adParams =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        adParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        adParams.setMargins(0, 0, 0, 0);
        return adParams;
    }

    /**
     * Releases the previous connector and builds a new one. The listener below is attached to the
     * new one, and onDestroy releases it.
     */
    private void InitBillingClient() {
        // BuyItem reads this count to limit reconnect attempts.
        billingInitializeCalledTimes++;
        if (mBillingConnector != null) {
            mBillingConnector.release();
        }
        // The id lists and the key must already hold InitGame's values, because the connector is
        // built from them here.
        mBillingConnector = new BillingConnector(this, BASE_64_ENCODED_PUBLIC_KEY)
                .setConsumableIds(mConsumableIds)
                .setNonConsumableIds(mNonConsumableIds)
                .setSubscriptionIds(mSubscriptionIds)
                .autoAcknowledge()
                .autoConsume()
                .connect();
        // The listener is attached after connect(). Its callbacks post to the UI thread before
        // they call mCoolPluginCallback.
        mBillingConnector.setBillingEventListener(new BillingEventListener() {
            @Override
            public void onProductsFetched(@NotNull List<ProductDetails> productDetails) {
                // Only the first price seen for each product id is kept, so later fetches of the
                // same id do not overwrite it. Subscriptions use the formatted price of the first
                // pricing phase of their first offer. One-time products use the formatted price of
                // their offer.
                String priceStr = "";
                for (ProductDetails details : productDetails) {
                    String productId = details.getProductId();
                    if (!mOnlinePrices.containsKey(productId)) {
                        if (details.getSubscriptionOfferDetails() != null) {
                            priceStr = details.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                        } else if (details.getOneTimePurchaseOfferDetails() != null) {
                            priceStr = details.getOneTimePurchaseOfferDetails().getFormattedPrice();
                        }

                        mOnlinePrices.put(productId, priceStr);
                        CoolLog.Debug(TAG, "Product fetched: " + productId + " price: " + priceStr);
                    }
                }

                // The game is told only once every configured id has a price. With 2 consumables,
                // 1 non-consumable and 1 subscription, it waits for 4 entries and sends nothing at
                // 3. A later fetch that fills the fourth triggers the callback.
                int expectedSkuDetailsCount = mConsumableIds.size() + mNonConsumableIds.size() + mSubscriptionIds.size();
                CoolLog.Debug(TAG, "onlinePrices: Expected " + expectedSkuDetailsCount + ", Found " + mOnlinePrices.size() + " ProductDetails.");
                if (mOnlinePrices.size() == expectedSkuDetailsCount) {
                    // Both arrays are sized to the expected count and filled from the keys and
                    // values of the same map.
                    mCoolPluginCallback.onSkuDetailsResponse(mOnlinePrices.keySet().toArray(new String[expectedSkuDetailsCount]), mOnlinePrices.values().toArray(new String[expectedSkuDetailsCount]));
                }
            }

            @Override
            public void onPurchasedProductsFetched(@NonNull ProductType productType, @NonNull List<PurchaseInfo> purchases) {
                CoolLog.Debug(TAG, "Purchased product fetched: " + productType + " purchases: " + purchases.size());
                // Only acknowledged purchases are reported here, such as ones found when purchases
                // are fetched again. Unlike the acknowledge and consume callbacks, this path does
                // not set isPayUser.
                for (PurchaseInfo info : purchases) {
                    String productId = info.getProduct();

                    boolean isAcknowledged = info.isAcknowledged();
                    final Purchase purchase = info.getPurchase();
                    CoolLog.Debug(TAG, "Purchased product fetched: " + productId + " isAcknowledged: " + isAcknowledged);
                    if (isAcknowledged) {
                        UnityPlayer.currentActivity.runOnUiThread(() -> {
                            if (productType == ProductType.SUBS) {
                                // Purchase time is in milliseconds and is sent as whole seconds,
                                // so 5000 ms becomes 5.
                                mCoolPluginCallback.onSubsItemStateUpdate(productId, purchase.isAutoRenewing(), purchase.getPurchaseTime() / 1000);
                                CoolLog.Debug(TAG, "Fetched PurchaseTime: " + purchase.getPurchaseTime() + " isAutoRenewing: " + purchase.isAutoRenewing());
                            }
                            mCoolPluginCallback.onBuyItemResponse(true, productId, purchase.getOriginalJson());
                            AppsflyerLogPurchaseEvent(productId, info.getProductInfo());
                        });

                    }
                }
            }

            @Override
            public void onProductsPurchased(@NotNull List<PurchaseInfo> purchases) {
                // Only logs. The game hears about a purchase when it is acknowledged or consumed.
                for (PurchaseInfo info : purchases) {
                    String productId = info.getProduct();
                    CoolLog.Debug(TAG, "Product purchased: " + productId);
                }
            }

            @Override
            public void onPurchaseAcknowledged(@NotNull PurchaseInfo purchase) {
                String productId = purchase.getProduct();
                CoolLog.Debug(TAG, "Purchase Acknowledged: " + productId);
                UnityPlayer.currentActivity.runOnUiThread(() -> {
                    // The pay-user flag is set in memory and also saved, so IsPayUser stays true
                    // after a restart.
                    isPayUser = true;
                    mSharedPreferences.edit().putBoolean(payUserKey, true).apply();
                    if (purchase.getSkuProductType() == SkuProductType.SUBSCRIPTION) {
                        mCoolPluginCallback.onSubsItemStateUpdate(productId, purchase.isAutoRenewing(), purchase.getPurchaseTime() / 1000);
                        CoolLog.Debug(TAG, "Purchase PurchaseTime: " + purchase.getPurchaseTime() + " isAutoRenewing: " + purchase.isAutoRenewing());
                    }
                    mCoolPluginCallback.onBuyItemResponse(true, productId, purchase.getOriginalJson());
                    AppsflyerLogPurchaseEvent(productId, purchase.getProductInfo());
                    UMEvent("KY_BuyItem", productId);
                });
            }

            @Override
            public void onPurchaseConsumed(@NotNull PurchaseInfo purchase) {
                String productId = purchase.getProduct();
                CoolLog.Debug(TAG, "Purchase Consumed: " + productId);
                // Here the flag is set on the calling thread before the UI post, unlike in
                // onPurchaseAcknowledged.
                isPayUser = true;
                mSharedPreferences.edit().putBoolean(payUserKey, true).apply();
                UnityPlayer.currentActivity.runOnUiThread(() -> {
                    mCoolPluginCallback.onBuyItemResponse(true, productId, purchase.getOriginalJson());
                    // The price comes from the one-time offer, so a value of 1990000 micros is
                    // logged as 1.99.
                    AppsflyerLogPurchaseEvent(productId, purchase.getProductInfo().getOneTimePurchaseOfferDetails().getPriceCurrencyCode(), purchase.getProductInfo().getOneTimePurchaseOfferDetails().getPriceAmountMicros());
                    UMEvent("KY_BuyItem", productId);
                });
            }

            @Override
            public void onBillingError(@NotNull BillingConnector billingConnector, @NotNull BillingResponse response) {
                CoolLog.Error(TAG, "onBillingError: " + response.getErrorType());
                // Filled on the UI thread and sent as its toString, a string such as
                // {errorType=USER_CANCELED, responseCode=..., debugMessage=...}, with keys in map
                // order.
                Map<String, String> errorMessage = new HashMap<>();
                // 处理错误信息
                UnityPlayer.currentActivity.runOnUiThread(() -> {
                    errorMessage.put("errorType", response.getErrorType().toString());
                    errorMessage.put("responseCode", "" + response.getResponseCode());
                    errorMessage.put("debugMessage", response.getDebugMessage());
                    // Each known error type becomes a failed onBuyItemResponse, with a readable
                    // reason as the second argument. The default branch sends nothing to the game.
                    switch (response.getErrorType()){
                        case SERVICE_UNAVAILABLE_ON_DEVICE:
                            // Happens when Google Play service is unavailable on device
                            mCoolPluginCallback.onBuyItemResponse(false, "service unavailable on device", errorMessage.toString());
                            break;
                        case PRODUCT_NOT_EXIST:
                            // Happens if the product was not found. So an invalid product ID was provided
                            mCoolPluginCallback.onBuyItemResponse(false, "the product was not found", errorMessage.toString());
                            break;
                        case USER_CANCELED:
                            // Happens when the user pressed the back or cancelled a dialog
                            mCoolPluginCallback.onBuyItemResponse(false, "user canceled", errorMessage.toString());
                            break;
                        case SERVICE_UNAVAILABLE:
                            mCoolPluginCallback.onBuyItemResponse(false, "service unavailable", errorMessage.toString());
                            break;
                        case BILLING_UNAVAILABLE:
                            // Happens when the API version for the billing library is not supported or other reason
                            mCoolPluginCallback.onBuyItemResponse(false, "billing unavailable", errorMessage.toString());
                            break;
                        case ITEM_UNAVAILABLE:
                            // Requested product is not available for purchase
                            mCoolPluginCallback.onBuyItemResponse(false, "requested product is not available for purchase", errorMessage.toString());
                            break;
                        case DEVELOPER_ERROR:
                            // Invalid arguments provided to the API. This error can also happen if the applications does not properly configured in the console
                            mCoolPluginCallback.onBuyItemResponse(false, "developer error", errorMessage.toString());
                            break;
                        case ERROR:
                            mCoolPluginCallback.onBuyItemResponse(false, "error", errorMessage.toString());
                            break;
                        case ITEM_ALREADY_OWNED:
                            // Failure to purchase since item is already owned
                            mCoolPluginCallback.onBuyItemResponse(false, "The user already owns this item", errorMessage.toString());
                            break;
                        case ITEM_NOT_OWNED:
                            // Failure to consume since item is not owned
                            mCoolPluginCallback.onBuyItemResponse(false, "item not owned", errorMessage.toString());
                            break;
                        case FETCH_PURCHASED_ERROR:
                            // while querying purchased list SDK received null or empty list
                            mCoolPluginCallback.onBuyItemResponse(false, "null purchase list", errorMessage.toString());
                            break;
                        case SIGNATURE_VERIFICATION_FAILED:
                            // Problem with the signature of the received purchases
                            mCoolPluginCallback.onBuyItemResponse(false, "Invalid signature", errorMessage.toString());
                            break;
                        case PURCHASE_ERROR:
                            // purchase failed
                            mCoolPluginCallback.onBuyItemResponse(false, "purchase error", errorMessage.toString());
                            break;
                        default:
                            break;
                    }

                });
                CoolLog.Debug(TAG, "Error type: " + response.getErrorType() + " Response code: " + response.getResponseCode() + " Message: " + response.getDebugMessage());
            }
        });
    }

    /**
     * If ads were never initialized, this goes through InitAds, which calls back here at its end.
     * The flag InitAds sets first stops the recursion. If InitGame has not run yet, InitAds
     * returns and nothing is loaded.
     */
    private void LoadAds() {
        if(!isMobileAdsInitializeCalled){
            InitAds("LoadAds");
            return;
        }

        LoadInterstitialAd();
        LoadRewardedAd();
        LoadBanner();
    }

    /**
     * Does nothing without a banner view, and issues a fresh request on each call.
     */
    public void LoadBanner(){
        if (mAdView != null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
    }

    public void LoadInterstitialAd() {
        CoolLog.Debug(TAG, "LoadInterstitialAd:" + AdMobInterstitialId);
        if (!isInitGame) {
            CoolLog.Debug(TAG, "Please initGame");
            return;
        }

        // A cached ad blocks new requests. The slot empties only when the ad is dismissed, fails
        // to show or fails to load.
        if (mInterstitialAd != null) {
            CoolLog.Debug(TAG, "the interstitial ad was ready yet");
            return;
        }

        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, AdMobInterstitialId, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The adapter name is captured once here and reused by the show and close
                        // callbacks and by the game callback.
                        String mediationAdapterClassName = interstitialAd.getResponseInfo().getMediationAdapterClassName();
                        CoolLog.Debug(TAG, "InterstitialAd AdLoaded: " + mediationAdapterClassName);
                        mInterstitialAd = interstitialAd;
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                mInterstitialAd = null;
                                CoolLog.Debug(TAG, "The InterstitialAd was dismissed.");
                                if (mCoolPluginCallback != null) {
                                    UnityPlayer.currentActivity.runOnUiThread(() -> {
                                        mCoolPluginCallback.onInterstitialAdClosed(mediationAdapterClassName);
                                    });
                                }
                                // auto KY_InterstitialAdClosed event
                                if (autoUMEvent) {
                                    Map<String, String> showedAdMap = new HashMap<>();
                                    showedAdMap.put("showTime", showInterstitialAdTime);
                                    showedAdMap.put("adPosition", interstitialAdPosition);
                                    showedAdMap.put("mediationAdapter", mediationAdapterClassName);
                                    UMEvent("KY_InterstitialAdClosed", showedAdMap);
                                }
                                // After dismissal the next interstitial is requested at once. A
                                // failed show does not reload, so the next ShowInterstitial call
                                // runs LoadAds instead.
                                LoadInterstitialAd();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                mInterstitialAd = null;
                                CoolLog.Debug(TAG, "The InterstitialAd failed to show.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                CoolLog.Debug(TAG, "The InterstitialAd was shown.");
                                // auto KY_InterstitialAdShowed event
                                if (autoUMEvent) {
                                    // The show time is stored here and sent as showTime with the
                                    // close event.
                                    showInterstitialAdTime = CoolUtils.GetCurrentTime();
                                    Map<String, String> showedAdMap = new HashMap<>();
                                    showedAdMap.put("adPosition", interstitialAdPosition);
                                    showedAdMap.put("mediationAdapter", mediationAdapterClassName);
                                    UMEvent("KY_InterstitialAdShowed", showedAdMap);
                                }
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        CoolLog.Debug(TAG, loadAdError.getMessage());
                        mInterstitialAd = null;
                    }
                });
    }

    private void LoadRewardedAd() {
        CoolLog.Debug(TAG, "LoadRewardedAd:" + AdMobRewardedId);
        if (!isInitGame) {
            CoolLog.Debug(TAG, "Please initGame");
            return;
        }

        if (mRewardedAd != null) {
            CoolLog.Debug(TAG, "the reward ad was ready yet");
            return;
        }

        // Unlike the interstitial path, this in-flight flag stops a second request while the first
        // is still pending.
        if (isLoadingRewardAd) {
            CoolLog.Debug(TAG, "the reward ad is loading");
            return;
        }
        isLoadingRewardAd = true;

        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(this, AdMobRewardedId, adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                CoolLog.Debug(TAG, adError.getMessage());
                mRewardedAd = null;
                isLoadingRewardAd = false;
            }

            @Override
            public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                mRewardedAd = rewardedAd;
                String mediationAdapterClassName = rewardedAd.getResponseInfo().getMediationAdapterClassName();
                CoolLog.Debug(TAG, "RewardedAd AdLoaded: " + mediationAdapterClassName);
                isLoadingRewardAd = false;
                mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {
                        CoolLog.Debug(TAG, "RewardedAd onAdShowedFullScreenContent");
                        // auto KY_ShowRewardedAdShowed event
                        if (autoUMEvent) {
                            showRewardedAdTime = CoolUtils.GetCurrentTime();
                            Map<String, String> showedAdMap = new HashMap<>();
                            showedAdMap.put("adPosition", rewardedAdPosition);
                            showedAdMap.put("mediationAdapter", mediationAdapterClassName);
                            UMEvent("KY_ShowRewardedAdShowed", showedAdMap);
                        }
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        CoolLog.Debug(TAG, "RewardedAd onAdFailedToShowFullScreenContent");
                        mRewardedAd = null;
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        mRewardedAd = null;
                        CoolLog.Debug(TAG, "RewardedAd onAdDismissedFullScreenContent");
                        if (mCoolPluginCallback != null) {
                            UnityPlayer.currentActivity.runOnUiThread(() -> {
                                // getReward tells the game whether the earned-reward callback
                                // fired before the ad was dismissed.
                                mCoolPluginCallback.onRewardedAdClosed(getReward, mediationAdapterClassName);
                            });
                        }
                        // auto KY_RewardedAdClosed event
                        if (autoUMEvent) {
                            Map<String, String> showedAdMap = new HashMap<>();
                            showedAdMap.put("getReward", getReward + "");
                            showedAdMap.put("showTime", showRewardedAdTime);
                            showedAdMap.put("adPosition", rewardedAdPosition);
                            showedAdMap.put("mediationAdapter", mediationAdapterClassName);
                            UMEvent("KY_RewardedAdClosed", showedAdMap);
                        }
                        // The next rewarded ad is requested as soon as this one closes. A failed
                        // show does not reload; ShowRewardedVideo runs LoadAds when it finds the
                        // slot empty.
                        LoadRewardedAd();
                    }
                });
            }
        });
    }

    private void ShowSplash() {
        mSplashView = new ImageView(this);
        // Looks up a drawable named splash by name at runtime. getIdentifier returns 0 when no
        // such drawable exists.
        int imgId = getResources().getIdentifier("splash", "drawable", getPackageName());
        mSplashView.setBackgroundResource(imgId);
        mSplashView.setScaleType(ImageView.ScaleType.CENTER);
        Display display = ((WindowManager) (getApplication().getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay();
        Point outSize = new Point();
        // getRealSize includes the system bar areas, so the splash covers the whole physical
        // screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            display.getRealSize(outSize);
        } else {
            display.getSize(outSize);
        }
        CoolLog.Debug(TAG, "ShowSplash RealSize:" + outSize);
        mUnityPlayer.addView(mSplashView, outSize.x, outSize.y);
    }

    public void HideSplash() {
        CoolLog.Debug(TAG, "HideSplash");
        // The null check runs on the caller's thread and the removal on the UI thread. Clearing
        // the field makes later calls return early.
        if (mSplashView == null) {
            return;
        }
        UnityPlayer.currentActivity.runOnUiThread(() -> {
            mUnityPlayer.removeView(mSplashView);
            mSplashView = null;
        });
    }

    public void InitGame(String[] consumableIds, String[] nonConsumableIds, String[] subscriptionIds, String admobInterstitialId, String admobRewardedId, String appsFlyerKey, String coolAppId, String base64EncodedPublicKey, String environment, CoolPluginCallback coolPluginCallback) {
        // Everything runs on the UI thread in a fixed order. The gate flag, all ids and the
        // callback are stored before InitAds or UMPRequest, because both lead to the loaders,
        // which read the ids and check the flag.
        runOnUiThread(() -> {
            isInitGame = true;
            // Any environment that contains "test", such as "test" or "prod_test", turns debug on.
            if (!TextUtils.isEmpty(environment) && environment.contains("test")) {
                isDebug = true;
            }

            CoolLog.Debug(TAG, "InitGame coolAppId: " + coolAppId);
            mHouseAdsController = new HouseAdsController(CoolActivity.this, coolPluginCallback);
            mFullAdDialog = new FullHouseAdDialog(CoolActivity.this, mHouseAdsController);
            mExitAdDialog = new ExitAdDialog(CoolActivity.this, mHouseAdsController);
            // Arrays.asList wraps the given arrays in fixed-size lists, and a null array throws
            // here.
            mConsumableIds = Arrays.asList(consumableIds);
            mNonConsumableIds = Arrays.asList(nonConsumableIds);
            mSubscriptionIds = Arrays.asList(subscriptionIds);
            CoolLog.Debug(TAG, "mConsumableIds:" + mConsumableIds.size());
            CoolLog.Debug(TAG, "mNonConsumableIds:" + mNonConsumableIds.size());
            CoolLog.Debug(TAG, "mSubscriptionIds:" + mSubscriptionIds.size());
            BASE_64_ENCODED_PUBLIC_KEY = base64EncodedPublicKey;
            AdMobInterstitialId = admobInterstitialId;
            AdMobRewardedId = admobRewardedId;
            mCoolPluginCallback = coolPluginCallback;

            // coolAppId "0" skips the consent flow and initializes ads at once. Any other value,
            // null included, goes through UMPRequest.
            if(Objects.equals(coolAppId, "0")){
                InitAds("InitGame");
            }else {
                UMPRequest();
            }

            // Runs after BASE_64_ENCODED_PUBLIC_KEY and the id lists are assigned above.
            InitBillingClient();

            AppsFlyerLib.getInstance().init(appsFlyerKey, null, this.getApplicationContext());
            AppsFlyerLib.getInstance().start(this.getApplicationContext());
            // Debug logging follows the test environment flag
            AppsFlyerLib.getInstance().setDebugLog(isDebug);

            // onInitOver reaches the game before any ad has finished loading, since ad loads
            // complete asynchronously.
            UnityPlayer.currentActivity.runOnUiThread(() -> CoolActivity.this.mCoolPluginCallback.onInitOver());

            // Hide splash
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Posted through a Handler created on the UI thread, so the splash is removed
                    // about 250 ms after InitGame's work.
                    HideSplash();
                }
            }, 250);

        });
    }

    public void BuyItem(String productId) {
        CoolLog.Debug(TAG, "BuyItem: " + productId);
        UnityPlayer.currentActivity.runOnUiThread(() -> {
            Map<String, String> errorMessage = new HashMap<>();
            // If the connector is not ready, the game gets a failure at once, and the connector is
            // rebuilt while fewer than 3 builds have happened. The purchase itself is not retried,
            // so the game must call BuyItem again.
            if (!mBillingConnector.isReady()) {
                errorMessage.put("isReady", "" + mBillingConnector.isReady());
                mCoolPluginCallback.onBuyItemResponse(false, "service unavailable on device", errorMessage.toString());
                if(billingInitializeCalledTimes < 3){
                    InitBillingClient();
                }
                return;
            }

            mBillingConnector.purchase(this, productId);
        });
    }

    /**
     * Reads the cached slot directly. True means ShowInterstitial will show an ad rather than
     * report KY_NoAdsFill.
     */
    public boolean IsInterstitialLoaded() {
        return mInterstitialAd != null;
    }

    public void ShowInterstitial(String adPos) {
        CoolLog.Debug(TAG, "ShowInterstitial:" + adPos);
        runOnUiThread(() -> {
            if (mInterstitialAd != null) {
                // The position is saved before show() so the show and close callbacks report it.
                interstitialAdPosition = adPos;
                mInterstitialAd.show(CoolActivity.this);
            } else {
                if (autoUMEvent) {
                    Map<String, String> noAdsFillObj = new HashMap<>();
                    noAdsFillObj.put("adPosition", adPos);
                    noAdsFillObj.put("adType", "interstitial");
                    UMEvent("KY_NoAdsFill", noAdsFillObj);
                }
                CoolLog.Debug(TAG, "The interstitial ad wasn't ready yet.");
                // A missed show triggers a load of every ad type, not just interstitials.
                LoadAds();
            }
        });
    }

    public void ShowBannerAd(String adPos) {
        CoolLog.Debug(TAG, "ShowBannerAd:" + adPos);
        runOnUiThread(() -> {
            if (mAdView != null) {
                mAdView.setVisibility(View.VISIBLE);
            } else {
                CoolLog.Debug(TAG, "The banner adView ad wasn't ready yet.");
            }
        });
    }

    public void HideBannerAd(String adPos) {
        CoolLog.Debug(TAG, "HideBannerAd:" + adPos);
        runOnUiThread(() -> {
            if (mAdView != null) {
                mAdView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Requires InitGame to have built mFullAdDialog.
     */
    public boolean IsFullHouseAdLoaded() {
        return mFullAdDialog.isHaveAd();
    }

    public void ShowFullHouseAd(String adPos) {
        CoolLog.Debug(TAG, "ShowFullHouseAd:" + adPos);
        runOnUiThread(() -> {
            if (mFullAdDialog.isHaveAd()) {
                mFullAdDialog.setAdPos(adPos);
                mFullAdDialog.show();
            } else {
                //KY_NoAdsFill
                if (autoUMEvent) {
                    Map<String, String> noAdsFillObj = new HashMap<>();
                    noAdsFillObj.put("adPosition", adPos);
                    noAdsFillObj.put("adType", "fullHouseAd");
                    UMEvent("KY_NoAdsFill", noAdsFillObj);
                }
                CoolLog.Debug(TAG, "No Ads");
            }
        });
    }

    public boolean IsRewardedVideoLoaded() {
        return mRewardedAd != null;
    }

    public void ShowRewardedVideo(String adPos) {
        CoolLog.Debug(TAG, "ShowRewardedVideo: " + adPos);
        runOnUiThread(() -> {
            if (mRewardedAd == null) {
                CoolLog.Debug(TAG, "The rewarded ad wasn't ready yet.");
                LoadAds();

                if (autoUMEvent) {
                    Map<String, String> noAdsFillObj = new HashMap<>();
                    noAdsFillObj.put("adPosition", adPos);
                    noAdsFillObj.put("adType", "rewardedVideo");
                    UMEvent("KY_NoAdsFill", noAdsFillObj);
                }

                return;
            }

            // Reset before every show so a reward from an earlier ad is not reported for this one.
            getReward = false;
            rewardedAdPosition = adPos;
            mRewardedAd.show(CoolActivity.this, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    // Handle the reward.
                    CoolLog.Debug(TAG, "The user earned the reward.");
                    rewardItem.getAmount();
                    rewardItem.getType();
                    // Only whether a reward was earned is kept, and the dismissal callback passes
                    // it to the game.
                    getReward = true;
                }
            });
        });
    }

    public void LoadAllAds() {
        runOnUiThread(this::LoadAds);
    }

    public void ShowExitAd() {
        CoolLog.Debug(TAG, "ShowExitAd");
        runOnUiThread(() -> {
            // Works as a toggle: a second call while the dialog is open dismisses it.
            if (mExitAdDialog.isShowing()) {
                mExitAdDialog.dismiss();
            } else {
                mExitAdDialog.show();
            }
        });
    }

    /**
     * Each overload sends the event to Umeng on the UI thread and also to Firebase and AppsFlyer.
     * Without a label, both of the latter receive an empty value.
     */
    public void UMEvent(String eventId) {
        CoolLog.Debug(TAG, "UMEvent 1: " + eventId);
        runOnUiThread(() -> {
            MobclickAgent.onEvent(CoolActivity.this, eventId);
        });

        FirebaseLogEvent(eventId, "");
        AppsflyerLogEvent(eventId, "");
    }

    /**
     * The label becomes Firebase's value parameter and AppsFlyer's af_event_value.
     */
    public void UMEvent(String eventId, String label) {
        CoolLog.Debug(TAG, "UMEvent 2: " + eventId);
        runOnUiThread(() -> {
            MobclickAgent.onEvent(CoolActivity.this, eventId, label);
        });

        FirebaseLogEvent(eventId, label);
        AppsflyerLogEvent(eventId, label);
    }

    /**
     * The map goes as is to Umeng and, entry by entry, into a Firebase bundle.
     */
    public void UMEvent(String eventId, Map<String, String> eventValues) {
        CoolLog.Debug(TAG, "UMEvent 3: " + eventId);
        runOnUiThread(() -> {
            MobclickAgent.onEvent(CoolActivity.this, eventId, eventValues);
        });

        FirebaseLogEvent(eventId, eventValues);
        AppsflyerLogEvent(eventId, eventValues);
    }

    public void UMStartLevel(String levelName) {
        CoolLog.Debug(TAG, "UMStartLevel: " + levelName);
        runOnUiThread(() -> {
            // UMEvent already logs KY_StartLevel to Firebase, so one call gives Firebase both that
            // event and the standard level_start event.
            UMEvent("KY_StartLevel", levelName);

            Bundle levelStartParams = new Bundle();
            levelStartParams.putString(FirebaseAnalytics.Param.LEVEL_NAME, levelName);
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_START, levelStartParams);

            Map<String, Object> eventValues = new HashMap<String, Object>();
            eventValues.put("af_level", levelName);
            AppsFlyerLib.getInstance().logEvent(this.getApplicationContext(), "af_level_start", eventValues);
        });
    }

    public void UMFinishLevel(String levelName) {
        CoolLog.Debug(TAG, "UMFinishLevel: " + levelName);
        runOnUiThread(() -> {
            // success is sent as the string "1" here and "0" in UMFailLevel.
            UMEvent("KY_FinishLevel", levelName);

            Bundle levelEndParams = new Bundle();
            levelEndParams.putString(FirebaseAnalytics.Param.LEVEL_NAME, levelName);
            levelEndParams.putString(FirebaseAnalytics.Param.SUCCESS, "1");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_END, levelEndParams);

            Map<String, Object> eventValues = new HashMap<String, Object>();
            eventValues.put("af_level", levelName);
            eventValues.put("af_level_success", "1");
            AppsFlyerLib.getInstance().logEvent(this.getApplicationContext(), "af_level_end", eventValues);
        });
    }

    public void UMFailLevel(String levelName) {
        CoolLog.Debug(TAG, "level: " + levelName);
        runOnUiThread(() -> {
            UMEvent("KY_FailLevel", levelName);

            Bundle levelEndParams = new Bundle();
            levelEndParams.putString(FirebaseAnalytics.Param.LEVEL_NAME, levelName);
            levelEndParams.putString(FirebaseAnalytics.Param.SUCCESS, "0");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_END, levelEndParams);

            Map<String, Object> eventValues = new HashMap<String, Object>();
            eventValues.put("af_level", levelName);
            eventValues.put("af_level_success", "0");
            AppsFlyerLib.getInstance().logEvent(this.getApplicationContext(), "af_level_end", eventValues);
        });
    }

    public void LevelUp(int level, String character) {
        CoolLog.Debug(TAG, "level: " + level);
        runOnUiThread(() -> {
            Bundle levelUpParams = new Bundle();
            levelUpParams.putString(FirebaseAnalytics.Param.CHARACTER, character);
            // The level is stored as a long under Firebase's LEVEL parameter.
            levelUpParams.putLong(FirebaseAnalytics.Param.LEVEL, level);
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_UP, levelUpParams);
        });
    }

    public void EarnVirtualCurrency(String virtualName, int amount) {
        CoolLog.Debug(TAG, "EarnVirtualCurrency: " + amount);
        runOnUiThread(() -> {
            Bundle earnVirtualParams = new Bundle();
            // The int amount is sent as a double, so 50 becomes 50.0.
            earnVirtualParams.putDouble(FirebaseAnalytics.Param.VALUE, amount);
            earnVirtualParams.putString(FirebaseAnalytics.Param.VIRTUAL_CURRENCY_NAME, virtualName);
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.EARN_VIRTUAL_CURRENCY, earnVirtualParams);
        });
    }

    public void SpendVirtualCurrency(String itemName, String virtualName, int amount) {
        CoolLog.Debug(TAG, "SpendVirtualCurrency: " + amount);
        runOnUiThread(() -> {
            Bundle spendVirtualParams = new Bundle();
            spendVirtualParams.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
            spendVirtualParams.putDouble(FirebaseAnalytics.Param.VALUE, amount);
            spendVirtualParams.putString(FirebaseAnalytics.Param.VIRTUAL_CURRENCY_NAME, virtualName);
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SPEND_VIRTUAL_CURRENCY, spendVirtualParams);
        });
    }

    public void FirebaseLogEvent(String eventName, String value) {
        CoolLog.Debug(TAG, "FirebaseLogEvent: " + eventName);
        runOnUiThread(() -> {
            Bundle bundle = new Bundle();
            // The value goes into the standard value parameter, even when it is empty.
            bundle.putString(FirebaseAnalytics.Param.VALUE, value);
            mFirebaseAnalytics.logEvent(eventName, bundle);
        });
    }

    public void FirebaseLogEvent(String eventName, Map<String, String> eventValues) {
        CoolLog.Debug(TAG, "FirebaseLogEvent: " + eventName);
        runOnUiThread(() -> {
            Bundle bundle = new Bundle();
            // Each map entry becomes a string parameter with the same name.
            for (Map.Entry<String, String> entry : eventValues.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
            mFirebaseAnalytics.logEvent(eventName, bundle);
        });
    }

    public void AppsflyerLogEvent(String eventName, Map<String, String> eventValues) {
        CoolLog.Debug(TAG, "FirebaseLogEvent: " + eventName);
        runOnUiThread(() -> {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            // the values are not forwarded to AppsFlyer
            for (Map.Entry<String, String> entry : eventValues.entrySet()) {
            }
            AppsFlyerLib.getInstance().logEvent(this.getApplicationContext(), eventName, eventValue);
        });
    }

    public void AppsflyerLogEvent(String eventName, String value) {
        CoolLog.Debug(TAG, "FirebaseLogEvent: " + eventName);
        runOnUiThread(() -> {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            // The single value is sent under af_event_value.
            eventValue.put("af_event_value", value);
            AppsFlyerLib.getInstance().logEvent(this.getApplicationContext(), eventName, eventValue);
        });
    }

    /**
     * Logs a purchase at its one-time price. Subscriptions have none, so they log the first pricing
     * phase of their first offer, the price onProductsFetched shows.
     */
    private void AppsflyerLogPurchaseEvent(String productId, ProductDetails details) {
        if (details.getOneTimePurchaseOfferDetails() != null) {
            AppsflyerLogPurchaseEvent(productId, details.getOneTimePurchaseOfferDetails().getPriceCurrencyCode(), details.getOneTimePurchaseOfferDetails().getPriceAmountMicros());
        } else {
            ProductDetails.PricingPhase phase = details.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0);
            AppsflyerLogPurchaseEvent(productId, phase.getPriceCurrencyCode(), phase.getPriceAmountMicros());
        }
    }

    public void AppsflyerLogPurchaseEvent(String productId, String currency, long price_micro) {
        // Micros are divided by one million in float, so 4990000 becomes 4.99.
        final float price = price_micro / 1e6f;
        CoolLog.Debug(TAG, "AppsflyerLogPurchaseEvent: " + productId + " currency: " + currency + " price:" + price);
        runOnUiThread(() -> {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("af_content_id", productId);
            eventValue.put("af_currency", currency);
            eventValue.put("af_revenue", price);
            AppsFlyerLib.getInstance().logEvent(this.getApplicationContext(), "af_purchase", eventValue);
        });
    }

    public void UMPay(double money, double coin, int source) {
        CoolLog.Debug(TAG, "level: " + money);
    }

    public void UMPay(double money, String item, int number, double price, int source) {
        CoolLog.Debug(TAG, "level: " + money);
    }

    public void UMBuyItem(String item, int number, double price) {
    }

    public void UMUse(String item, int number, double price) {
    }

    public void UMBonus(double coin, int trigger) {
    }

    public void UMBonus(String item, int number, double price, int trigger) {
    }

    public void RateUs() {
        CoolLog.Debug(TAG, "RateUs");
        UnityPlayer.currentActivity.runOnUiThread(() -> {
            try {
                // Opens the store page by package id. The flag is saved and the event sent only if
                // startActivity does not throw, for example when no app handles market links.
                Uri marketUri = Uri.parse("market://details?id=" + UnityPlayer.currentActivity.getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                UnityPlayer.currentActivity.startActivity(intent);
                isRateUs = true;
                mSharedPreferences.edit().putBoolean(rateUsKey, true).apply();
                // The event label is the app's version code, or 0 if it could not be read.
                UMEvent("KY_RateUs", mVersionCode + "");
            } catch (Exception ex) {
                Toast.makeText(UnityPlayer.currentActivity, "Market Not Found", Toast.LENGTH_SHORT).show();
                ex.printStackTrace();
            }
        });
    }

    public void MoreGame() {
        CoolLog.Debug(TAG, "MoreGame");
        UnityPlayer.currentActivity.runOnUiThread(() -> {
            // Guarded because mHouseAdsController exists only after InitGame.
            if (mHouseAdsController != null) {
                mHouseAdsController.ClickMoreGame();
            }
        });
    }

    public void SendMail(String address, String subject, String text) {
        Uri mailUri = Uri.parse("mailto:" + address);
        Intent intent = new Intent(Intent.ACTION_SENDTO, mailUri);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // A chooser lets the user pick the mail app that handles the mailto intent. Subject and
        // body are passed as extras.
        this.startActivity(Intent.createChooser(intent, "Sending mail..."));
    }

    public void GetFCMRegistrationToken() {
        CoolLog.Debug(TAG, "MoreGame");
    }

    public void FCMRegistrationToken() {
        CoolLog.Debug(TAG, "get FCMRegistrationToken");
    }

    public void FCMSubscribing(String topic) {
        CoolLog.Debug(TAG, "FCMSubscribing to " + topic);
    }

    public void FCMUnSubscribing(String topic) {
        CoolLog.Debug(TAG, "FCMUnSubscribing to " + topic);
    }

    public void CreateLocalNotification(int delay, String title, boolean playSound, boolean vibrate, String message, int id) {
        CoolLog.Debug(TAG, "CreateLocalNotification message:" + message + " delay:" + delay + " id:" + id);
        // Delegates to the facade with the current Unity activity and TAG, passing delay and id on
        // unchanged.
        LocalNotificationFacade.createLocalNotification(UnityPlayer.currentActivity, TAG, delay, title, playSound, vibrate, message, id);
    }

    public void CancelNotifications() {
        CoolLog.Debug(TAG, "CancelNotifications");
        LocalNotificationFacade.cancelNotifications(UnityPlayer.currentActivity);
    }

    public boolean IsPrivacyOptionsRequired(){
        // Needs mConsentInformation, which only UMPRequest sets. After InitGame with coolAppId "0"
        // it is still null.
        return mConsentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    public boolean IsPayUser(){
        return isPayUser;
    }

    public boolean IsRateUs(){
        return isRateUs;
    }

    public String GetSignMD5(){
        // Delegates to AppSigning with the context stored in onCreate, and the other two getters
        // do the same.
        return AppSigning.getMD5(mContext);
    }

    public String GetSignSHA256(){
        return AppSigning.getSHA256(mContext);
    }

    public String GetSignSha1(){
        return AppSigning.getSha1(mContext);
    }
}
