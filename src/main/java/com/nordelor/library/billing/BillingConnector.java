/*
 * Wraps a Play BillingClient. The builder-style setters record which product ids are consumable,
 * non-consumable or subscription, and whether to auto-acknowledge and auto-consume. connect then
 * opens the connection and, once setup succeeds, fetches product details and owned purchases for
 * both in-app and subscription products. Details land in fetchedProducts, which purchase and
 * verified both read. Every purchase, whether owned or new, passes verified before the listener
 * sees it, and every failure goes through error to listener.onBillingError. The listener and the
 * three id lists are used without null checks, so they must be set before connect.
 */
package com.nordelor.library.billing;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.nordelor.library.billing.enums.ErrorType;
import com.nordelor.library.billing.enums.ProductType;
import com.nordelor.library.billing.enums.SkuProductType;
import com.nordelor.library.billing.models.BillingResponse;
import com.nordelor.library.billing.models.PurchaseInfo;
import com.nordelor.library.utils.CoolLog;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sells the game's products through Play Billing. Every purchase must pass the signature check
 * against the app's public key before anyone hears of it.
 */
public class BillingConnector {
    private static final String TAG = "BillingConnector";

    private final String base64Key;
    private final BillingClient billingClient;
    /**
     * Read both when building the queries in connect and when classifying purchases in verified.
     * An owned product listed in none of the three lists is classed NON_CONSUMABLE.
     */
    private List<String> consumableIds;
    private List<String> nonConsumableIds;
    private List<String> subscriptionIds;
    private boolean autoAcknowledge;
    private boolean autoConsume;
    private BillingEventListener listener;
    /**
     * Filled only by successful detail queries. purchase refuses any id not present here, so
     * buying works only after the matching fetch has completed.
     */
    private final Map<String, ProductDetails> fetchedProducts = new HashMap<>();

    public BillingConnector(Context context, String base64Key) {
        this.base64Key = base64Key;
        // Purchases made through launchBillingFlow come back through onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(context).setListener(this::onPurchasesUpdated).build();
    }

    public BillingConnector setConsumableIds(List<String> ids) {
        consumableIds = ids;
        return this;
    }

    public BillingConnector setNonConsumableIds(List<String> ids) {
        nonConsumableIds = ids;
        return this;
    }

    public BillingConnector setSubscriptionIds(List<String> ids) {
        subscriptionIds = ids;
        return this;
    }

    public BillingConnector autoAcknowledge() {
        autoAcknowledge = true;
        return this;
    }

    public BillingConnector autoConsume() {
        autoConsume = true;
        return this;
    }

    public void setBillingEventListener(BillingEventListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return billingClient.isReady();
    }

    public BillingConnector connect() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                ifOk(result, () -> {
                    // Consumables and non-consumables are both INAPP to Play, so they share one
                    // query, and subscriptions go in a second. The two run concurrently, and their
                    // callbacks may arrive in either order.
                    List<String> inAppIds = new ArrayList<>(consumableIds);
                    inAppIds.addAll(nonConsumableIds);
                    fetch(ProductType.INAPP, inAppIds);
                    fetch(ProductType.SUBS, subscriptionIds);
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Reported under the same type that fromResponseCode gives SERVICE_DISCONNECTED.
                error(ErrorType.SERVICE_UNAVAILABLE_ON_DEVICE, BillingResponseCode.SERVICE_DISCONNECTED, "Billing service disconnected");
            }
        });
        return this;
    }

    /**
     * Fetches the details of the ids, then the owned purchases of that type, so that owned
     * purchases find their product's details.
     */
    private void fetch(ProductType type, List<String> ids) {
        String playType = type == ProductType.SUBS ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP;
        if (ids.isEmpty()) {
            // Play refuses a query without products.
            fetchPurchases(type, playType);
            return;
        }
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String id : ids) {
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(id).setProductType(playType).build());
        }
        billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(), (result, details) -> {
            ifOk(result, () -> {
                for (ProductDetails d : details) {
                    fetchedProducts.put(d.getProductId(), d);
                }
                listener.onProductsFetched(details);
            });
            // Runs whether or not the details query succeeded, so owned purchases are still
            // reported. After a failed query, their PurchaseInfo carries null details.
            fetchPurchases(type, playType);
        });
    }

    private void fetchPurchases(ProductType type, String playType) {
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(playType).build(), (result, purchases) -> {
            // Unlike ifOk, this path types the error as FETCH_PURCHASED_ERROR instead of deriving
            // the type from the response code.
            if (result.getResponseCode() != BillingResponseCode.OK) {
                error(ErrorType.FETCH_PURCHASED_ERROR, result.getResponseCode(), result.getDebugMessage());
                return;
            }
            // Called once per product type, so a listener hears about INAPP and SUBS separately,
            // even when both id lists are empty.
            listener.onPurchasedProductsFetched(type, verified(purchases));
        });
    }

    public void purchase(Activity activity, String productId) {
        ProductDetails details = fetchedProducts.get(productId);
        if (details == null) {
            error(ErrorType.PRODUCT_NOT_EXIST, BillingResponseCode.ITEM_UNAVAILABLE, "Product not fetched: " + productId);
            return;
        }
        var product = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details);
        // Subscriptions carry offer details and need an offer token, and the first offer is always
        // used. In-app products have no offer list, so no token is set for them.
        if (details.getSubscriptionOfferDetails() != null) {
            product.setOfferToken(details.getSubscriptionOfferDetails().get(0).getOfferToken());
        }
        BillingFlowParams params = BillingFlowParams.newBuilder().setProductDetailsParamsList(Collections.singletonList(product.build())).build();
        BillingResult result = billingClient.launchBillingFlow(activity, params);
        // A non-OK result here means the flow never opened. A flow that did open reports its
        // outcome later through onPurchasesUpdated.
        if (result.getResponseCode() != BillingResponseCode.OK) {
            error(result);
        }
    }

    private void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // A cancelled purchase also arrives here, as USER_CANCELED through error.
        if (result.getResponseCode() != BillingResponseCode.OK) {
            error(result);
            return;
        }
        List<PurchaseInfo> verified = verified(purchases);
        // Either no purchases came back, or every one failed the signature check and was reported
        // already.
        if (verified.isEmpty()) {
            return;
        }
        // The listener hears of the purchase before consumption or acknowledgement starts. Those
        // later callbacks come only when Play answers OK.
        listener.onProductsPurchased(verified);
        for (PurchaseInfo info : verified) {
            String token = info.getPurchase().getPurchaseToken();
            // Consumables are consumed and never acknowledged here. Other types are acknowledged
            // once, and skipped when Play already marks them acknowledged.
            if (info.getSkuProductType() == SkuProductType.CONSUMABLE) {
                if (autoConsume) {
                    billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(token).build(),
                            (r, t) -> ifOk(r, () -> listener.onPurchaseConsumed(info)));
                }
            } else if (autoAcknowledge && !info.isAcknowledged()) {
                billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build(),
                        r -> ifOk(r, () -> listener.onPurchaseAcknowledged(info)));
            }
        }
    }

    private void ifOk(BillingResult result, Runnable then) {
        if (result.getResponseCode() == BillingResponseCode.OK) {
            then.run();
        } else {
            error(result);
        }
    }

    /**
     * The purchases that pass the signature check. Each one that fails is reported and dropped.
     */
    private List<PurchaseInfo> verified(List<Purchase> purchases) {
        List<PurchaseInfo> verified = new ArrayList<>();
        for (Purchase purchase : purchases) {
            // Only the first product of each purchase is used, both for the error message and for
            // classification.
            String productId = purchase.getProducts().get(0);
            if (!verifyPurchase(base64Key, purchase.getOriginalJson(), purchase.getSignature())) {
                // Reported with code OK because Play's call itself succeeded and only the
                // signature was bad.
                error(ErrorType.SIGNATURE_VERIFICATION_FAILED, BillingResponseCode.OK, "Invalid signature: " + productId);
                continue;
            }
            // Consumable is checked first, so an id in both consumableIds and subscriptionIds
            // counts as CONSUMABLE.
            SkuProductType skuType = consumableIds.contains(productId) ? SkuProductType.CONSUMABLE
                    : subscriptionIds.contains(productId) ? SkuProductType.SUBSCRIPTION : SkuProductType.NON_CONSUMABLE;
            // fetchedProducts may not hold this id, for example when its details query failed, and
            // then the details are null.
            verified.add(new PurchaseInfo(purchase, fetchedProducts.get(productId), skuType));
        }
        return verified;
    }

    /**
     * True only when signature is Play's SHA1withRSA signature of signedData under the base64 X.509
     * public key. An empty or unreadable key, or an empty or unreadable signature, is false.
     */
    public static boolean verifyPurchase(String base64Key, String signedData, String signature) {
        if (TextUtils.isEmpty(base64Key) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            // Malformed base64 throws IllegalArgumentException, and a key that is not an X.509 RSA
            // key throws a GeneralSecurityException. Both end in false.
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64Key, Base64.DEFAULT))));
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            CoolLog.Debug(TAG, "verifyPurchase: " + e);
            return false;
        }
    }

    private void error(BillingResult result) {
        error(ErrorType.fromResponseCode(result.getResponseCode()), result.getResponseCode(), result.getDebugMessage());
    }

    private void error(ErrorType type, int responseCode, String debugMessage) {
        CoolLog.Debug(TAG, "error: " + type + " " + responseCode + " " + debugMessage);
        // Every failure path ends here, including signature failures inside verified. The
        // connector passes itself so a listener can act on it, for example by releasing it.
        listener.onBillingError(this, new BillingResponse(type, responseCode, debugMessage));
    }

    public void release() {
        billingClient.endConnection();
    }
}
