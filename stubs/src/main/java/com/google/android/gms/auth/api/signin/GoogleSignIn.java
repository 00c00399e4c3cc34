package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for Google Sign-In (stubs/; the real library is not served here): only the members the
 * SDK's GooglePlusHelper calls. The signed-in account is kept in the app's preferences.
 */
public final class GoogleSignIn {

    private static final String SP_NAME = "com.google.android.gms.signin";

    static SharedPreferences sp(Context context) {
        return context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context.getApplicationContext(), options);
    }

    /** The account signed in last and not signed out since, or null. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences sp = sp(context);
        String id = sp.getString("id", null);
        return id == null ? null : new GoogleSignInAccount(id, sp.getString("name", ""), sp.getString("email", null));
    }
}
