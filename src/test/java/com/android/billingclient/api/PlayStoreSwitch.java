package com.android.billingclient.api;

/** The tests' switch of the Play Store stand-in, which answers unpaid unless a test says otherwise. */
public class PlayStoreSwitch {

    public static void setPaid(boolean paid) {
        PlayStoreStandIn.setPaid(paid);
    }

    public static void setUpdateLost(boolean updateLost) {
        PlayStoreStandIn.setUpdateLost(updateLost);
    }
}
