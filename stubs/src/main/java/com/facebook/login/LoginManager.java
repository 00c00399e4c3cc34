package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.security.SecureRandom;
import java.util.Collection;

import standin.signin.SignInSettings;

/**
 * Stand-in for the Facebook SDK (stubs/; the real SDK is served only as Android archives): only
 * the members the SDK's FacebookHelper calls. Logging in stands for the user confirming the login
 * dialog at once: the user of stubs/signin.properties gets a new access token valid 60 days, or,
 * when no user is set there, the login is cancelled.
 */
public class LoginManager {

    private static final long VALIDITY = 60L * 24 * 60 * 60 * 1000;
    private static final LoginManager instance = new LoginManager();

    private final SecureRandom random = new SecureRandom();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public synchronized void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        String userId = SignInSettings.get("facebook.id");
        SignInSettings.log("facebook", "log in " + (userId.isEmpty() ? "cancelled" : userId) + " for " + permissions);
        FacebookCallback<LoginResult> callback;
        synchronized (this) {
            callback = this.callback;
        }
        if (userId.isEmpty()) {
            AccessToken.setCurrentAccessToken(null);
            if (callback != null) {
                callback.onCancel();
            }
            return;
        }
        AccessToken token = new AccessToken(Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong()),
                userId, System.currentTimeMillis() + VALIDITY);
        AccessToken.setCurrentAccessToken(token);
        if (callback != null) {
            callback.onSuccess(new LoginResult(token));
        }
    }

    public void logOut() {
        SignInSettings.log("facebook", "log out");
        AccessToken.setCurrentAccessToken(null);
    }
}
