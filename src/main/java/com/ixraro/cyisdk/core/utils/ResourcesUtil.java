/*
 * Looks up resource ids by name through getIdentifier, in the package of the context AppInfoUtil
 * keeps, so AppInfoUtil.init must run first; an unknown name gives id 0.
 */
package com.ixraro.cyisdk.core.utils;

import android.content.Context;

/**
 * Finds the SDK's resources by name in the application's package.
 */
public class ResourcesUtil {

    private static int getId(String name, String type) {
        Context context = AppInfoUtil.getContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getString(String name) {
        return getId(name, "string");
    }

    public static String getMessage(String name) {
        // Resolves the name to its text.
        return AppInfoUtil.getContext().getString(getString(name));
    }

    public static int getMipmap(String name) {
        return getId(name, "mipmap");
    }

    public static int getStyle(String name) {
        return getId(name, "style");
    }
}
