/*
 * The debug message here comes from the response code alone, empty only for OK.
 */
package com.android.billingclient.api;

// Stand-in for Play Billing's result: a response code and a debug message.
public final class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return responseCode == BillingClient.BillingResponseCode.OK ? "" : "Play Store stand-in answered " + responseCode;
    }
}
