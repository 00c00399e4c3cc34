// Stand-in for the Google Play Store behind the Play Billing Library stand-in: the catalogue
// (standin-catalogue.json beside this class, in stubs/src/main/resources), the purchases the
// device's account owns, and payment. It answers unpaid: no purchase completes and nothing is
// owned. Only test code may switch it to paid (setPaid) or make it lose the update of a completed
// purchase (setUpdateLost): both are package-private, called by the tests' own switch in the same
// package under src/test/java; the SDK never calls either.
package com.android.billingclient.api;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public final class PlayStoreStandIn {

    /** Sent to the game's package whenever a purchase completes, as the Play Store does. */
    public static final String ACTION_PURCHASES_UPDATED = "com.android.vending.billing.PURCHASES_UPDATED";
    static final String TAG = "standin-play";

    private static boolean paid;
    private static boolean updateLost;
    private static JSONArray catalogue;
    private static int purchaseNumber;
    /** The owned purchases' JSON with their product type: in-app ones until consumed. */
    private static final List<JSONObject> owned = new ArrayList<>();

    private PlayStoreStandIn() {
    }

    /** Tests only, through their switch class: lets purchases complete, or not; unpaid again, the account owns nothing. */
    static synchronized void setPaid(boolean paid) {
        PlayStoreStandIn.paid = paid;
        if (!paid) {
            owned.clear();
        }
    }

    /**
     * Tests only, through their switch class: a completed purchase stays owned but the game hears only an error, as when
     * the game is closed during the purchase.
     */
    static synchronized void setUpdateLost(boolean updateLost) {
        PlayStoreStandIn.updateLost = updateLost;
    }

    /** The receipt signature: Base64 of the SHA-256 of the purchase JSON. */
    static String sign(String json) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONArray catalogue() {
        if (catalogue == null) {
            try (InputStream in = PlayStoreStandIn.class.getResourceAsStream("standin-catalogue.json")) {
                catalogue = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new IllegalStateException("the stand-in catalogue cannot be read", e);
            }
        }
        return catalogue;
    }

    /** The catalogue's details of the products asked for that are of the given type. */
    static synchronized List<SkuDetails> skuDetails(List<String> skus, String type) {
        List<SkuDetails> details = new ArrayList<>();
        try {
            for (String sku : skus) {
                for (int i = 0; i < catalogue().length(); i++) {
                    JSONObject product = catalogue().getJSONObject(i);
                    if (product.getString("productId").equals(sku) && product.getString("type").equals(type)) {
                        details.add(new SkuDetails(product.toString()));
                    }
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return details;
    }

    /** Runs a purchase; a completed one is added to bought unless its update is lost. */
    static synchronized BillingResult buy(Context context, SkuDetails sku, String accountId, String profileId,
                                          List<Purchase> bought) {
        if (!paid) {
            Log.i(TAG, "no payment was made for " + sku.getSku());
            return new BillingResult(BillingClient.BillingResponseCode.USER_CANCELED, "stand-in: no payment was made");
        }
        for (JSONObject purchase : owned) {
            if (purchase.optString("productId").equals(sku.getSku())) {
                return new BillingResult(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned.");
            }
        }
        try {
            JSONObject purchase = new JSONObject()
                    .put("orderId", "GPA.STANDIN-" + (++purchaseNumber))
                    .put("packageName", context.getPackageName())
                    .put("productId", sku.getSku())
                    .put("type", sku.getType())
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", Purchase.PurchaseState.PURCHASED)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("obfuscatedAccountId", accountId)
                    .put("obfuscatedProfileId", profileId)
                    .put("acknowledged", false)
                    .put("autoRenewing", BillingClient.SkuType.SUBS.equals(sku.getType()));
            owned.add(purchase);
            Log.i(TAG, "purchase completed: " + purchase);
            context.sendBroadcast(new Intent(ACTION_PURCHASES_UPDATED).setPackage(context.getPackageName()));
            if (updateLost) {
                return new BillingResult(BillingClient.BillingResponseCode.ERROR, "stand-in: the purchase update was lost");
            }
            bought.add(purchase(purchase));
            return new BillingResult(BillingClient.BillingResponseCode.OK, "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Purchase purchase(JSONObject json) throws JSONException {
        String original = json.toString();
        return new Purchase(original, sign(original));
    }

    static synchronized List<Purchase> owned(String type) {
        List<Purchase> purchases = new ArrayList<>();
        try {
            for (JSONObject purchase : owned) {
                if (purchase.getString("type").equals(type)) {
                    purchases.add(purchase(purchase));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return purchases;
    }

    static synchronized BillingResult acknowledge(String purchaseToken) {
        for (JSONObject purchase : owned) {
            if (purchase.optString("purchaseToken").equals(purchaseToken)) {
                try {
                    purchase.put("acknowledged", true);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                return new BillingResult(BillingClient.BillingResponseCode.OK, "");
            }
        }
        return new BillingResult(BillingClient.BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned.");
    }

    static synchronized BillingResult consume(String purchaseToken) {
        for (Iterator<JSONObject> it = owned.iterator(); it.hasNext(); ) {
            JSONObject purchase = it.next();
            if (purchase.optString("purchaseToken").equals(purchaseToken)
                    && BillingClient.SkuType.INAPP.equals(purchase.optString("type"))) {
                it.remove();
                return new BillingResult(BillingClient.BillingResponseCode.OK, "");
            }
        }
        return new BillingResult(BillingClient.BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned.");
    }
}
