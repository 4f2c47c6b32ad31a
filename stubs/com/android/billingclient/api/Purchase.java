/*
 * There is no getPurchaseState or order id here. getOriginalJson is assembled from the fields with
 * no escaping.
 */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

// Stand-in for Play Billing's purchase: its data as the store's JSON, and the store's signature.
public final class Purchase {
    private final String productId;
    private final String purchaseToken;
    private final long purchaseTime;
    private final boolean acknowledged;
    private final boolean autoRenewing;
    private final String signature;

    Purchase(String productId, String purchaseToken, long purchaseTime, boolean acknowledged, boolean autoRenewing, String signature) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
        this.purchaseTime = purchaseTime;
        this.acknowledged = acknowledged;
        this.autoRenewing = autoRenewing;
        this.signature = signature;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }

    public String getSignature() {
        return signature;
    }

    public String getOriginalJson() {
        return "{\"productId\":\"" + productId + "\",\"purchaseTime\":" + purchaseTime + ",\"purchaseToken\":\"" + purchaseToken
                + "\",\"acknowledged\":" + acknowledged + ",\"autoRenewing\":" + autoRenewing + "}";
    }
}
