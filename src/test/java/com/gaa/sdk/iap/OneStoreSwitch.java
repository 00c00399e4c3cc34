package com.gaa.sdk.iap;

/** The tests' switch of the ONE store stand-in, which answers unpaid unless a test says otherwise. */
public class OneStoreSwitch {

    public static void setPaid(boolean paid) {
        OneStoreStandIn.setPaid(paid);
    }
}
