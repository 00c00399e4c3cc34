/*
 * Holds the application context and the manifest's application meta-data, both loaded by init, and
 * maps named meta-data keys to the SDK's settings. Every getter reads the cached Bundle, so init
 * must run before them; until then getMetaData gives null. Values come back as text, whatever type
 * the manifest gave them.
 */
package com.ixraro.cyisdk.core.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The SDK's settings, read from the manifest's meta-data, and the application's own info.
 */
public class AppInfoUtil {

    public static final String CHANNEL_ID = "cyisdk.channel_id";
    public static final String MEDIA_CHANNEL_ID = "cyisdk.media_channel_id";
    public static final String APP_KEY = "cyisdk.app_key";
    public static final String URL_ACCOUNT = "cyisdk.url_account";
    public static final String URL_USER = "cyisdk.url_user";
    public static final String URL_BILLING = "cyisdk.url_billing";
    public static final String URL_PUSH = "cyisdk.url_push";
    public static final String BI_APP_KEY = "mbi.app_key";
    public static final String MBI_URL = "mbi.upload_url";

    private static Context appContext;
    private static Bundle metaData;

    public static boolean init(Context context) {
        // The application context is kept so that a static field does not hold an Activity; the
        // passed context is the fallback when it has none.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        try {
            ApplicationInfo info = appContext.getPackageManager()
                    .getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
            // An application with no meta-data gets an empty Bundle, so lookups give null instead
            // of failing.
            metaData = info.metaData != null ? info.metaData : new Bundle();
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(e);
            // On failure the Bundle is still set, so every setting reads as null and InitUtil
            // reports the first required key as missing.
            metaData = new Bundle();
            return false;
        }
    }

    public static Context getContext() {
        return appContext;
    }

    public static String getMetaData(String key) {
        if (metaData == null) {
            return null;
        }
        Object value = metaData.get(key);
        // String.valueOf turns a value the manifest gives as a number, such as an integer channel
        // id, into its text.
        return value == null ? null : String.valueOf(value);
    }

    public static String getChannelID() {
        return getMetaData(CHANNEL_ID);
    }

    public static String getMediaChannelID() {
        return getMetaData(MEDIA_CHANNEL_ID);
    }

    public static String getAppKey() {
        return getMetaData(APP_KEY);
    }

    public static String getBIAppKey() {
        return getMetaData(BI_APP_KEY);
    }

    public static String getMBIUrl() {
        return getMetaData(MBI_URL);
    }

    public static String getUrlAccount() {
        return getMetaData(URL_ACCOUNT);
    }

    public static String getUrlUser() {
        return getMetaData(URL_USER);
    }

    public static String getUrlBilling() {
        return getMetaData(URL_BILLING);
    }

    public static String getRegistPushUrl() {
        // Appends the path to the push base setting.
        return getMetaData(URL_PUSH) + "/push/regist";
    }

    public static String getReplyPushUrl() {
        return getMetaData(URL_PUSH) + "/push/reply";
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package gives an empty version name instead of an exception.
            return "";
        }
    }

    public static int getIcon(Context context) {
        return context.getApplicationInfo().icon;
    }
}
