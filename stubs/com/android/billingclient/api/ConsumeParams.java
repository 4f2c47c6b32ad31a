/*
 * build returns this same object; Play Billing's build makes a separate params object.
 */
package com.android.billingclient.api;

// Stand-in for Play Billing's consume request: the purchase token; it is its own builder.
public final class ConsumeParams {
    String purchaseToken;

    public static ConsumeParams newBuilder() {
        return new ConsumeParams();
    }

    public ConsumeParams setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
        return this;
    }

    public ConsumeParams build() {
        return this;
    }
}
