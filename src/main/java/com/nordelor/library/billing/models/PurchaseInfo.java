/*
 * Wraps one Play purchase with the product details fetched for it and the type BillingConnector
 * classed it as. The remaining getters read straight from the purchase.
 */
package com.nordelor.library.billing.models;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.nordelor.library.billing.enums.SkuProductType;

/**
 * A purchase that passed the signature check, with the details of its product as fetched.
 */
public class PurchaseInfo {
    private final Purchase purchase;
    /**
     * Null when the product's details were not fetched before the purchase was reported.
     */
    private final ProductDetails productInfo;
    private final SkuProductType skuProductType;

    public PurchaseInfo(Purchase purchase, ProductDetails productInfo, SkuProductType skuProductType) {
        this.purchase = purchase;
        this.productInfo = productInfo;
        this.skuProductType = skuProductType;
    }

    public String getProduct() {
        // A purchase can name several products, but only the first is returned, matching how
        // BillingConnector classifies it.
        return purchase.getProducts().get(0);
    }

    public Purchase getPurchase() {
        return purchase;
    }

    public ProductDetails getProductInfo() {
        return productInfo;
    }

    public SkuProductType getSkuProductType() {
        return skuProductType;
    }

    public boolean isAcknowledged() {
        return purchase.isAcknowledged();
    }

    public boolean isAutoRenewing() {
        return purchase.isAutoRenewing();
    }

    public long getPurchaseTime() {
        return purchase.getPurchaseTime();
    }

    public String getOriginalJson() {
        return purchase.getOriginalJson();
    }
}
