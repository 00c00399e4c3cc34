/*
 * Runs AppInfoUtil.init and then checks the required settings in order. The first one that is
 * empty or absent fails init with ERROR_SETTING_MISSING, naming that key. Only when all five are
 * present is isInit set, which CheckUtil requires before every entry point.
 */
package com.ixraro.cyisdk.core.utils;

import android.content.Context;

import com.ixraro.cyisdk.core.callback.ISDKCallback;
import com.ixraro.cyisdk.core.exception.ISDKException;

/**
 * The SDK's base init: reads the settings and checks that every required one is there.
 */
public class InitUtil {

    public static final int ERROR_SETTING_MISSING = 10001;

    private static final String[] REQUIRED = {AppInfoUtil.CHANNEL_ID, AppInfoUtil.APP_KEY,
            AppInfoUtil.URL_ACCOUNT, AppInfoUtil.URL_USER, AppInfoUtil.URL_BILLING};

    /**
     * Set back to false when a later init fails, so a retry with a missing key turns the SDK off
     * again.
     */
    private static boolean isInit = false;

    public static boolean isInit() {
        return isInit;
    }

    public static void init(Context context, ISDKCallback<String> callback) {
        AppInfoUtil.init(context);
        for (String key : REQUIRED) {
            if (StringUtils.isEmpty(AppInfoUtil.getMetaData(key))) {
                isInit = false;
                LogUtil.e("init error: meta-data " + key + " is missing");
                callback.onError(new ISDKException(ERROR_SETTING_MISSING, "meta-data " + key + " is missing"));
                return;
            }
        }
        isInit = true;
        LogUtil.d("init success, channel " + AppInfoUtil.getChannelID());
        callback.onSuccess("init success");
    }
}
