/*
 * Writes the SDK's debug and error messages under the tag "isdk"; String.valueOf makes a null
 * message log as "null".
 */
package com.ixraro.cyisdk.core.utils;

import android.util.Log;

/**
 * The SDK's log.
 */
public class LogUtil {

    private static final String TAG = "isdk";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
