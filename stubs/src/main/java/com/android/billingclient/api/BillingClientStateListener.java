// Stand-in for the Google Play Billing Library 3.0: hears how the connection to the store went.
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
