package com.ixraro.cyisdk.pay.util;

import android.util.Base64;

/**
 * Base64 for the receipts sent to the billing server: the standard alphabet, padded, on one line.
 */
public class ISDKBase64 {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
