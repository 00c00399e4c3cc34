// Stand-in for the ONE store in-app purchase library, which cannot be had here: the client of
// the ONE store stand-in (OneStoreStandIn). It connects at once and calls every listener on the
// calling thread.
package com.gaa.sdk.iap;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PurchaseClient {

    public interface ResponseCode {
        int RESULT_OK = 0;
        int RESULT_USER_CANCELED = 1;
        int RESULT_ITEM_UNAVAILABLE = 4;
        int RESULT_ITEM_NOT_OWNED = 8;
    }

    public interface ProductType {
        String INAPP = "inapp";
        String AUTO = "auto";
    }

    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;

    private PurchaseClient(Context context, PurchasesUpdatedListener purchasesUpdatedListener) {
        this.context = context;
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(PurchaseClientStateListener listener) {
        Log.i(OneStoreStandIn.TAG, "startConnection");
        // Setup always succeeds at once, and onServiceDisconnected is never called, since nothing
        // here can drop the connection.
        listener.onSetupFinished(new IapResult(ResponseCode.RESULT_OK, ""));
    }

    /** Launches the flow; how it ends reaches the PurchasesUpdatedListener before this returns. */
    public IapResult launchPurchaseFlow(Activity activity, PurchaseFlowParams params) {
        Log.i(OneStoreStandIn.TAG, "launchPurchaseFlow " + params.getProductId() + " payload " + params.getDeveloperPayload());
        List<PurchaseData> bought = new ArrayList<>();
        IapResult result = OneStoreStandIn.buy(context, params.getProductId(), params.getProductType(),
                params.getDeveloperPayload(), bought);
        purchasesUpdatedListener.onPurchasesUpdated(result, bought.isEmpty() ? null : bought);
        return new IapResult(ResponseCode.RESULT_OK, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeListener listener) {
        Log.i(OneStoreStandIn.TAG, "consumeAsync " + params.getPurchaseData().getPurchaseToken());
        listener.onConsumeResponse(OneStoreStandIn.consume(params.getPurchaseData().getPurchaseToken()), params.getPurchaseData());
    }

    public static class Builder {

        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public PurchaseClient build() {
            return new PurchaseClient(context, listener);
        }
    }
}
