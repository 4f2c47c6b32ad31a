package com.android.billingclient.api;

/** Stand-in for Play Billing's listener for consume results. */
public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
