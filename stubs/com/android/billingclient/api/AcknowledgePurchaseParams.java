/*
 * build returns this same object, so a token set later still changes the built params; Play
 * Billing's build makes a separate object.
 */
package com.android.billingclient.api;

// Stand-in for Play Billing's acknowledge request: the purchase token; it is its own builder.
public final class AcknowledgePurchaseParams {
    String purchaseToken;

    public static AcknowledgePurchaseParams newBuilder() {
        return new AcknowledgePurchaseParams();
    }

    public AcknowledgePurchaseParams setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
        return this;
    }

    public AcknowledgePurchaseParams build() {
        return this;
    }
}
