package com.android.billingclient.api;

/** Stand-in for Play Billing's listener for acknowledge results. */
public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
