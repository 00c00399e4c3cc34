// Stand-in for the ONE store in-app purchase library: hears whether a purchase was consumed.
package com.gaa.sdk.iap;

public interface ConsumeListener {

    void onConsumeResponse(IapResult iapResult, PurchaseData purchaseData);
}
