/*
 * Drives CoolActivity's billing path under Robolectric and checks what reaches the game through
 * RecordingCallback. Before each case PlayStoreStandIn is refilled with two in-app products and
 * one subscription, and it is emptied again afterwards. A case starts an activity through start,
 * calls into it, then idles the main looper so the billing client's answers are delivered before
 * it reads the recorded calls. All activities share the one RSA public key made in makeKey. So
 * each purchase the store pays for is expected to fail signature verification and leave IsPayUser
 * false.
 */
package com.nordelor.library;

import static com.android.billingclient.api.BillingClient.BillingResponseCode.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.PlayStoreStandIn;
import com.nordelor.library.billing.BillingConnector;
import com.nordelor.library.billing.enums.ErrorType;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    // A real RSA public key. Its private half is dropped unused, so nothing signs for it.
    private static String key;
    /**
     * Holds one string per callback the activity made, in order, each starting with the method
     * name; calls and buyResponses filter it by that prefix.
     */
    private final RecordingCallback callback = new RecordingCallback(false);

    @BeforeClass
    public static void makeKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        // The key is passed to InitGame as Base64 of the X.509-encoded public key.
        key = Base64.getEncoder().encodeToString(generator.generateKeyPair().getPublic().getEncoded());
    }

    @Before
    public void fillStore() {
        // PlayStoreStandIn is reached only through static calls, so its contents outlive a single
        // case; clearing first keeps products or purchases from an earlier case out of this one.
        PlayStoreStandIn.clear();
        // The fourth argument is the price in micros, so 990000 goes with "$0.99".
        PlayStoreStandIn.addProduct("coins_100", "inapp", "$0.99", 990000, "USD");
        PlayStoreStandIn.addProduct("no_ads", "inapp", "$2.99", 2990000, "USD");
        PlayStoreStandIn.addProduct("vip_month", "subs", "$4.99", 4990000, "USD");
    }

    @After
    public void emptyStore() {
        PlayStoreStandIn.clear();
    }

    private CoolActivity start(String publicKey, String... consumableIds) {
        // Each call builds a new, fully set-up activity, so the
        // pricesReachTheGameOnceEveryIdHasOne case can start a second one with other ids.
        CoolActivity activity = Robolectric.buildActivity(CoolActivity.class).setup().get();
        // The given consumable ids form the first id list, no_ads the second and vip_month the
        // third; publicKey is what purchase signatures are checked against.
        activity.InitGame(consumableIds, new String[]{"no_ads"}, new String[]{"vip_month"}, "inter", "rewarded", "af",
                "0", publicKey, "release", callback);
        return activity;
    }

    private static void idle() {
        // Runs only the main-looper tasks already due; nothing here moves the clock forward for
        // delayed tasks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> calls(String name) {
        return callback.calls.stream().filter(c -> c.startsWith(name)).collect(Collectors.toList());
    }

    // Each onBuyItemResponse without its json.
    private List<String> buyResponses() {
        // Cuts each entry at its first ", {", so "onBuyItemResponse(false, user canceled, {...})"
        // becomes "onBuyItemResponse(false, user canceled". An entry without ", {" makes indexOf
        // return -1 and substring throw.
        return calls("onBuyItemResponse").stream().map(c -> c.substring(0, c.indexOf(", {"))).collect(Collectors.toList());
    }

    @Test
    public void pricesReachTheGameOnceEveryIdHasOne() {
        start(key, "coins_100");
        idle();
        List<String> responses = calls("onSkuDetailsResponse");
        assertEquals(1, responses.size());
        // Splitting on '[' or ']' turns "onSkuDetailsResponse([a, b], [x, y])" into
        // "onSkuDetailsResponse(", "a, b", ", ", "x, y" and ")", so index 1 holds the ids and
        // index 3 the prices, matched up by position.
        String[] lists = responses.get(0).split("\\[|]");
        String[] ids = lists[1].split(", ");
        String[] prices = lists[3].split(", ");
        // A map is compared, so the order in which the ids arrive doesn't matter.
        Map<String, String> got = new HashMap<>();
        for (int i = 0; i < ids.length; i++) {
            got.put(ids[i], prices[i]);
        }
        // The subscription shows its first pricing phase's price.
        assertEquals(Map.of("coins_100", "$0.99", "no_ads", "$2.99", "vip_month", "$4.99"), got);

        // Clears the first activity's calls so that only the second activity's calls are checked.
        callback.calls.clear();
        start(key, "coins_100", "gems_500"); // the store lacks gems_500
        idle();
        // No prices are sent at all while one requested id has no product in the store.
        assertEquals(List.of(), calls("onSkuDetailsResponse"));
    }

    @Test
    public void buyReportsEachFailureAndNeverPaysWithoutAValidSignature() {
        CoolActivity activity = start(key, "coins_100");
        for (int i = 0; i < 4; i++) {
            activity.BuyItem("coins_100"); // before the client calls back
        }
        idle();
        // Three connections, the first and two reconnects. Each answers in-app then subscription
        // prices, and every answer after the first complete set sends the prices again: 1 + 2 + 2.
        assertEquals(5, calls("onSkuDetailsResponse").size());

        // An id the store doesn't know is reported as not found, not as not ready.
        activity.BuyItem("gems_500");
        // Without payNextPurchase the store answers this buy as canceled, which is the sixth
        // response expected below.
        activity.BuyItem("coins_100");
        idle();
        // Only the next buy is paid; its signature doesn't verify against key, so it gives the
        // last response, Invalid signature.
        PlayStoreStandIn.payNextPurchase();
        activity.BuyItem("coins_100");
        idle();
        String notReady = "onBuyItemResponse(false, service unavailable on device";
        assertEquals(List.of(notReady, notReady, notReady, notReady, "onBuyItemResponse(false, the product was not found",
                "onBuyItemResponse(false, user canceled", "onBuyItemResponse(false, Invalid signature"), buyResponses());
        assertFalse(activity.IsPayUser());
    }

    @Test
    public void ownedPurchaseWithABadSignatureIsNotReplayed() {
        // The purchase is already owned before launch, so the activity's startup handling finds it
        // without any BuyItem call. It must be reported exactly once and must not grant pay-user
        // status.
        PlayStoreStandIn.addOwnedPurchase("no_ads");
        CoolActivity activity = start(key, "coins_100");
        idle();
        assertEquals(List.of("onBuyItemResponse(false, Invalid signature"), buyResponses());
        assertFalse(activity.IsPayUser());
    }

    @Test
    public void signatureCheckRefusesEmptyOrUnreadableKeyAndEmptySignature() {
        CoolActivity activity = start("", "coins_100");
        idle();
        PlayStoreStandIn.payNextPurchase();
        activity.BuyItem("no_ads");
        idle();
        assertEquals(List.of("onBuyItemResponse(false, Invalid signature"), buyResponses());
        assertFalse(activity.IsPayUser());

        String json = "{\"productId\":\"no_ads\",\"purchaseToken\":\"token\"}";
        // verifyPurchase is static and is expected to return false, not throw, when the key string
        // can't be read as a key.
        assertFalse(BillingConnector.verifyPurchase("not a key", json, Base64.getEncoder().encodeToString(new byte[256])));
        assertFalse(BillingConnector.verifyPurchase(key, json, ""));
    }

    @Test
    public void resultCodesMapToErrorTypes() {
        // codes[i] is expected to map to types[i], so both arrays must stay the same length and in
        // step. SERVICE_DISCONNECTED gives SERVICE_UNAVAILABLE_ON_DEVICE, not SERVICE_UNAVAILABLE.
        // Code 12 gives ERROR, the same as ERROR does.
        int[] codes = {SERVICE_DISCONNECTED, USER_CANCELED, SERVICE_UNAVAILABLE, BILLING_UNAVAILABLE, ITEM_UNAVAILABLE,
                DEVELOPER_ERROR, ERROR, ITEM_ALREADY_OWNED, ITEM_NOT_OWNED, 12 /* NETWORK_ERROR */};
        ErrorType[] types = {ErrorType.SERVICE_UNAVAILABLE_ON_DEVICE, ErrorType.USER_CANCELED, ErrorType.SERVICE_UNAVAILABLE,
                ErrorType.BILLING_UNAVAILABLE, ErrorType.ITEM_UNAVAILABLE, ErrorType.DEVELOPER_ERROR, ErrorType.ERROR,
                ErrorType.ITEM_ALREADY_OWNED, ErrorType.ITEM_NOT_OWNED, ErrorType.ERROR};
        for (int i = 0; i < codes.length; i++) {
            assertEquals(types[i], ErrorType.fromResponseCode(codes[i]));
        }
    }
}
