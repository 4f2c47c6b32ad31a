/*
 * Implements each CoolPluginCallback method by turning the call and its arguments into one text
 * line. That line is appended to calls in arrival order, and it is also written to standard output
 * when print was set in the constructor.
 */
package com.nordelor.library;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The game's side of CoolPluginCallback for tests and GameHost: records every call as text, and
 * prints it when asked.
 */
public class RecordingCallback implements CoolPluginCallback {
    /**
     * Calls arrive in the order made, so tests can assert exact sequences. Nothing here ever
     * clears the list.
     */
    public final List<String> calls = new ArrayList<>();
    private final boolean print;

    public RecordingCallback(boolean print) {
        this.print = print;
    }

    private void record(String call) {
        calls.add(call);
        if (print) {
            System.out.println("callback: " + call);
        }
    }

    public void onInitOver() {
        record("onInitOver()");
    }

    public void onSkuDetailsResponse(String[] productIds, String[] prices) {
        // Arrays.toString brackets each array, giving for example onSkuDetailsResponse([gem],
        // [1.00]). A null array prints as null.
        record("onSkuDetailsResponse(" + Arrays.toString(productIds) + ", " + Arrays.toString(prices) + ")");
    }

    public void onBuyItemResponse(boolean success, String message, String json) {
        record("onBuyItemResponse(" + success + ", " + message + ", " + json + ")");
    }

    /**
     * purchaseTime is printed as the raw long, with no date formatting.
     */
    public void onSubsItemStateUpdate(String productId, boolean isAutoRenewing, long purchaseTime) {
        record("onSubsItemStateUpdate(" + productId + ", " + isAutoRenewing + ", " + purchaseTime + ")");
    }

    public void onInterstitialAdClosed(String mediationAdapter) {
        record("onInterstitialAdClosed(" + mediationAdapter + ")");
    }

    public void onRewardedAdClosed(boolean getReward, String mediationAdapter) {
        record("onRewardedAdClosed(" + getReward + ", " + mediationAdapter + ")");
    }
}
