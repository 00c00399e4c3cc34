/*
 * Reads and writes the SDK's values in the private preferences file "isdk_sp", each under its own
 * key. Writes use apply, so they land in memory at once and reach disk in the background. A value
 * never set reads as "" for text, 0 for the login type and false for the flags.
 */
package com.ixraro.cyisdk.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's saved state: the session ids, the account type, the login types and the flags.
 */
public class SPUtils {

    private static final String SP_NAME = "isdk_sp";
    private static final String CYID = "cyid";
    private static final String CYSID = "cysid";
    private static final String CYACCOUNTTYPE = "cy_account_type";
    private static final String LOGIN_TYPE = "login_type";
    private static final String IS_BIND = "is_bind";
    private static final String IS_POINTS_BUY = "is_points_buy";

    /**
     * Opened on each call with the given context; every value lives in this one file.
     */
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String getCYIDSP(Context context) {
        // BannerManager sends this id with its banner request, so before a login saves one it
        // sends "".
        return sp(context).getString(CYID, "");
    }

    public static void setCYIDSP(Context context, String cyid) {
        sp(context).edit().putString(CYID, cyid).apply();
    }

    public static String getCYSIDSP(Context context) {
        return sp(context).getString(CYSID, "");
    }

    public static void setCYSIDSP(Context context, String cysid) {
        sp(context).edit().putString(CYSID, cysid).apply();
    }

    public static String getCYACCOUNTTYPE(Context context) {
        return sp(context).getString(CYACCOUNTTYPE, "");
    }

    public static void setCYACCOUNTTYPE(Context context, String type) {
        sp(context).edit().putString(CYACCOUNTTYPE, type).apply();
    }

    public static int getLoginType(Context context) {
        return sp(context).getInt(LOGIN_TYPE, 0);
    }

    public static void setLoginType(Context context, int loginType) {
        sp(context).edit().putInt(LOGIN_TYPE, loginType).apply();
    }

    public static void setIsBindSP(Context context, boolean isBind) {
        sp(context).edit().putBoolean(IS_BIND, isBind).apply();
    }

    public static boolean getIsPointsBuy(Context context) {
        return sp(context).getBoolean(IS_POINTS_BUY, false);
    }

    public static void setIsPointsBuy(Context context, boolean isPointsBuy) {
        sp(context).edit().putBoolean(IS_POINTS_BUY, isPointsBuy).apply();
    }

    /** A value kept in another preferences file, such as the Facebook user's "FBINFOSP". */
    public static String getSPInfoByName(Context context, String spName, String key) {
        // Any file and key may be read this way; a missing one gives "".
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE).getString(key, "");
    }
}
