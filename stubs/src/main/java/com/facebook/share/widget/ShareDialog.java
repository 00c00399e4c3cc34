package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

import java.security.SecureRandom;

import standin.signin.SignInSettings;

/**
 * Stand-in for the Facebook SDK (stubs/; the real SDK is served only as Android archives): only
 * the members the SDK's FacebookHelper calls. Showing it stands for the user posting the content at once: it
 * gets a post id of the logged-in user; with nobody logged in the dialog fails.
 */
public class ShareDialog {

    private static final SecureRandom random = new SecureRandom();

    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareContent content) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null || token.isExpired()) {
            SignInSettings.log("facebook", where() + " refused, nobody is logged in: " + content);
            if (callback != null) {
                callback.onError(new FacebookException("No user is logged in to share with"));
            }
            return;
        }
        String postId = token.getUserId() + "_" + Math.abs(random.nextLong() % 1000000000000L);
        SignInSettings.log("facebook", where() + " " + postId + ": " + content);
        if (callback != null) {
            callback.onSuccess(new Sharer.Result(postId));
        }
    }

    String where() {
        return "share";
    }
}
