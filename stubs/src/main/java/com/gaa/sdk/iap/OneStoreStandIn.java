// Stand-in for the ONE store behind the ONE store purchase library stand-in: the catalogue
// (standin-catalogue.json beside this class, in stubs/src/main/resources), the purchases the
// device's account owns, and payment. It answers unpaid: no purchase completes and nothing is
// owned. Only test code may switch it to paid: setPaid is package-private, called by the tests' own
// switch in the same package under src/test/java; the SDK never calls it.
package com.gaa.sdk.iap;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public final class OneStoreStandIn {

    static final String TAG = "standin-onestore";

    private static boolean paid;
    private static JSONArray catalogue;
    private static int purchaseNumber;
    /** The purchase tokens the account owns, until consumed. */
    private static final Set<String> owned = new HashSet<>();

    private OneStoreStandIn() {
    }

    /** Tests only, through their switch class: lets purchases complete, or not; unpaid again, the account owns nothing. */
    static synchronized void setPaid(boolean paid) {
        OneStoreStandIn.paid = paid;
        if (!paid) {
            owned.clear();
        }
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

    private static boolean sells(String productId, String productType) throws JSONException {
        if (catalogue == null) {
            try (InputStream in = OneStoreStandIn.class.getResourceAsStream("standin-catalogue.json")) {
                catalogue = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new IllegalStateException("the stand-in catalogue cannot be read", e);
            }
        }
        for (int i = 0; i < catalogue.length(); i++) {
            JSONObject product = catalogue.getJSONObject(i);
            if (product.getString("productId").equals(productId) && product.getString("type").equals(productType)) {
                return true;
            }
        }
        return false;
    }

    static synchronized IapResult buy(Context context, String productId, String productType, String developerPayload,
                                      List<PurchaseData> bought) {
        try {
            if (!sells(productId, productType)) {
                return new IapResult(PurchaseClient.ResponseCode.RESULT_ITEM_UNAVAILABLE, productId + " is not sold.");
            }
            if (!paid) {
                Log.i(TAG, "no payment was made for " + productId);
                return new IapResult(PurchaseClient.ResponseCode.RESULT_USER_CANCELED, "stand-in: no payment was made");
            }
            String token = UUID.randomUUID().toString();
            String json = new JSONObject()
                    .put("orderId", "ONESTORE.STANDIN-" + (++purchaseNumber))
                    .put("packageName", context.getPackageName())
                    .put("productId", productId)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 1)
                    .put("purchaseToken", token)
                    .put("developerPayload", developerPayload)
                    .toString();
            owned.add(token);
            Log.i(TAG, "purchase completed: " + json);
            bought.add(new PurchaseData(json, sign(json)));
            return new IapResult(PurchaseClient.ResponseCode.RESULT_OK, "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static synchronized IapResult consume(String purchaseToken) {
        return owned.remove(purchaseToken) ? new IapResult(PurchaseClient.ResponseCode.RESULT_OK, "")
                : new IapResult(PurchaseClient.ResponseCode.RESULT_ITEM_NOT_OWNED, "Item is not owned.");
    }
}
