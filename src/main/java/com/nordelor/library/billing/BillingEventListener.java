/*
 * Receives BillingConnector's results: fetched details, owned purchases per product type, new
 * purchases, and the later acknowledge and consume confirmations. Every purchase it gets has
 * passed the signature check, and every failure arrives through onBillingError.
 */
package com.nordelor.library.billing;

import com.android.billingclient.api.ProductDetails;
import com.nordelor.library.billing.enums.ProductType;
import com.nordelor.library.billing.models.BillingResponse;
import com.nordelor.library.billing.models.PurchaseInfo;

import java.util.List;

public interface BillingEventListener {
    void onProductsFetched(List<ProductDetails> productDetails);

    void onPurchasedProductsFetched(ProductType productType, List<PurchaseInfo> purchases);

    void onProductsPurchased(List<PurchaseInfo> purchases);

    void onPurchaseAcknowledged(PurchaseInfo purchase);

    void onPurchaseConsumed(PurchaseInfo purchase);

    void onBillingError(BillingConnector billingConnector, BillingResponse response);
}
