// Stand-in for the Google Play Billing Library 3.0 (com.android.billingclient:billing), which
// cannot be had here: the client of the Play Store stand-in (PlayStoreStandIn), with only the
// members the SDK calls. It connects at once and calls every listener on the calling thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int OK = 0;
        int USER_CANCELED = 1;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener purchasesUpdatedListener) {
        this.context = context;
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(BillingClientStateListener listener) {
        Log.i(PlayStoreStandIn.TAG, "startConnection");
        ready = true;
        listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Only "subscriptions" is reported as supported here, whereas the library asks the Play Store
     * and can report other features.
     */
    public BillingResult isFeatureSupported(String feature) {
        Log.i(PlayStoreStandIn.TAG, "isFeatureSupported " + feature);
        return "subscriptions".equals(feature) ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.FEATURE_NOT_SUPPORTED, feature + " is not supported");
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        Log.i(PlayStoreStandIn.TAG, "querySkuDetailsAsync " + params.getSkuType() + " " + params.getSkusList());
        listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""),
                PlayStoreStandIn.skuDetails(params.getSkusList(), params.getSkuType()));
    }

    /** Launches the flow; how it ends reaches the PurchasesUpdatedListener before this returns. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Log.i(PlayStoreStandIn.TAG, "launchBillingFlow " + params.getSkuDetails().getSku()
                + " account " + params.getObfuscatedAccountId());
        List<Purchase> bought = new ArrayList<>();
        BillingResult result = PlayStoreStandIn.buy(context, params.getSkuDetails(),
                params.getObfuscatedAccountId(), params.getObfuscatedProfileId(), bought);
        purchasesUpdatedListener.onPurchasesUpdated(result, bought.isEmpty() ? null : bought);
        // Answers OK in every case, even before startConnection, unlike the library, which answers
        // an error when the client is not ready.
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        Log.i(PlayStoreStandIn.TAG, "acknowledgePurchase " + params.getPurchaseToken());
        listener.onAcknowledgePurchaseResponse(PlayStoreStandIn.acknowledge(params.getPurchaseToken()));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        Log.i(PlayStoreStandIn.TAG, "consumeAsync " + params.getPurchaseToken());
        listener.onConsumeResponse(PlayStoreStandIn.consume(params.getPurchaseToken()), params.getPurchaseToken());
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        Log.i(PlayStoreStandIn.TAG, "queryPurchases " + skuType);
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK, ""), PlayStoreStandIn.owned(skuType));
    }

    public static class Builder {

        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        /**
         * Does nothing here, whereas the library's build refuses to run unless this was called.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds with no checks, whereas the library throws IllegalArgumentException when the
         * listener is missing or pending purchases were not enabled.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
