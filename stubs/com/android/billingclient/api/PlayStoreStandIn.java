/*
 * All state is static, so it is shared by every BillingClient and lasts between tests until clear
 * runs. launchBillingFlow reads payNextPurchase and resets it.
 */
package com.android.billingclient.api;

import android.util.Base64;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Play Store app behind the billing client. It sells only the products its caller
 * adds and answers unpaid, unless a test says otherwise. It holds no signing key: its signatures
 * are random bytes that no public key verifies.
 */
public class PlayStoreStandIn {
    static final Map<String, ProductDetails> products = new LinkedHashMap<>();
    static final List<Purchase> owned = new ArrayList<>();
    static boolean payNextPurchase;

    public static void addProduct(String productId, String productType, String formattedPrice, long priceAmountMicros, String priceCurrencyCode) {
        products.put(productId, new ProductDetails(productId, productType, formattedPrice, priceAmountMicros, priceCurrencyCode));
    }

    // Test only: the next purchase flow is paid.
    public static void payNextPurchase() {
        payNextPurchase = true;
    }

    // Test only: the user owns an acknowledged purchase of a held product.
    public static void addOwnedPurchase(String productId) {
        owned.add(newPurchase(productId, true));
    }

    public static void clear() {
        products.clear();
        owned.clear();
        payNextPurchase = false;
    }

    static Purchase newPurchase(String productId, boolean acknowledged) {
        byte[] signature = new byte[256];
        new SecureRandom().nextBytes(signature);
        boolean subs = products.get(productId).productType.equals(BillingClient.ProductType.SUBS);
        return new Purchase(productId, UUID.randomUUID().toString(), System.currentTimeMillis(), acknowledged, subs,
                Base64.encodeToString(signature, Base64.NO_WRAP));
    }
}
