package com.naver.glink.android.sdk;

import com.ixraro.cyisdk.core.utils.AppInfoUtil;

/**
 * The plug-in's resources, read through the application context the SDK was set up with
 * (AppInfoUtil.init).
 */
public class ResourceUtils {

    public static String getString(int resId, Object... args) {
        return AppInfoUtil.getContext().getString(resId, args);
    }
}
