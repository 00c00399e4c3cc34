package com.ixraro.cyisdk.account.ui_manager.model;

import android.content.Context;

import com.ixraro.cyisdk.account.manager.AccountManager;
import com.ixraro.cyisdk.core.callback.ISDKCallback;

/**
 * Logins without the login dialog, each built on AccountManager's own call: guest (the cached
 * session or this device's guest player), Facebook and Google. The callback gets a JSON holding
 * "cyid".
 */
public class ISDKThird {

    public static void GuestLogin(Context context, ISDKCallback<String> callback) {
        AccountManager.getInstance().getDeviceId(context, callback);
    }

    public static void FBLogin(Context context, ISDKCallback<String> callback) {
        AccountManager.getInstance().loginWithFacebookThird(context, callback);
    }

    public static void GoogleLogin(Context context, ISDKCallback<String> callback) {
        AccountManager.getInstance().loginWithGooglePlusThird(context, callback);
    }
}
