/*
 * Carries results back to the game's side as callbacks: the end of initialization, product
 * details, purchase outcomes, subscription state and the closing of interstitial and rewarded ads.
 */
package com.nordelor.library;

/**
 * Implemented by the game (Unity's AndroidJavaProxy). CoolActivity reports results through it.
 */
public interface CoolPluginCallback {
    void onInitOver();

    void onSkuDetailsResponse(String[] productIds, String[] prices);

    void onBuyItemResponse(boolean success, String message, String json);

    void onSubsItemStateUpdate(String productId, boolean isAutoRenewing, long purchaseTime);

    void onInterstitialAdClosed(String mediationAdapter);

    void onRewardedAdClosed(boolean getReward, String mediationAdapter);
}
