package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the Facebook SDK (stubs/; the real SDK is served only as Android archives): only
 * the members the SDK's FacebookHelper calls. The signed-in user's token, kept in the app's preferences as the SDK
 * keeps it.
 */
public final class AccessToken {

    private static final String SP_NAME = "com.facebook.AccessTokenManager.SharedPreferences";

    private final String token;
    private final String userId;
    private final long expires;

    public AccessToken(String token, String userId, long expires) {
        this.token = token;
        this.userId = userId;
        this.expires = expires;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expires;
    }

    private static SharedPreferences sp() {
        return FacebookSdk.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static AccessToken getCurrentAccessToken() {
        SharedPreferences sp = sp();
        String token = sp.getString("token", null);
        return token == null ? null : new AccessToken(token, sp.getString("user_id", ""), sp.getLong("expires", 0));
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        if (accessToken == null) {
            sp().edit().clear().apply();
        } else {
            sp().edit().putString("token", accessToken.token).putString("user_id", accessToken.userId)
                    .putLong("expires", accessToken.expires).apply();
        }
    }
}
