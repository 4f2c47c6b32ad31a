package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Play Billing's listener for owned purchases queries. */
public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
