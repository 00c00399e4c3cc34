package com.ixraro.cyisdk.core.utils;

import android.content.Context;

/**
 * Guards the SDK's entry points: they may run only after a successful init.
 */
public class CheckUtil {

    public static void checkInit(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        if (!InitUtil.isInit()) {
            throw new IllegalStateException("CYISDK is not initialized, call CYISDKPlatform.init first");
        }
    }
}
