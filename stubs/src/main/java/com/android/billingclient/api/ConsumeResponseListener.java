// Stand-in for the Google Play Billing Library 3.0: hears whether a purchase was consumed.
package com.android.billingclient.api;

public interface ConsumeResponseListener {

    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
