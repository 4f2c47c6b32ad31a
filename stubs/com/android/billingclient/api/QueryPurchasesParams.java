/*
 * build returns this same object rather than a separate one.
 */
package com.android.billingclient.api;

// Stand-in for Play Billing's owned purchases query: the product type; it is its own builder.
public final class QueryPurchasesParams {
    String productType;

    public static QueryPurchasesParams newBuilder() {
        return new QueryPurchasesParams();
    }

    public QueryPurchasesParams setProductType(String productType) {
        this.productType = productType;
        return this;
    }

    public QueryPurchasesParams build() {
        return this;
    }
}
