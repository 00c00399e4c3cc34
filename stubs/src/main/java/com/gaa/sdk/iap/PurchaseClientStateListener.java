// Stand-in for the ONE store in-app purchase library: hears how the connection went.
package com.gaa.sdk.iap;

public interface PurchaseClientStateListener {

    void onSetupFinished(IapResult iapResult);

    void onServiceDisconnected();
}
