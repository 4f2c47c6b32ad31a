package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Play Billing's listener for purchase flow results; purchases is null when none. */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
