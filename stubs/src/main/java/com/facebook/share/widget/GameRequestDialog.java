package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import standin.signin.SignInSettings;

/**
 * Stand-in for the Facebook SDK (stubs/; the real SDK is served only as Android archives): only
 * the members the SDK's FacebookHelper calls. Showing it stands for the user sending the request at once: to
 * the recipients the content names, or else to every friend of stubs/signin.properties.
 */
public class GameRequestDialog {

    public static final class Result {
        private final String requestId;
        private final List<String> recipients;

        Result(String requestId, List<String> recipients) {
            this.requestId = requestId;
            this.recipients = recipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return recipients;
        }
    }

    private static final SecureRandom random = new SecureRandom();

    private FacebookCallback<Result> callback;

    /**
     * The activity is ignored and no dialog appears.
     */
    public GameRequestDialog(Activity activity) {
    }

    /**
     * The callback manager is ignored: show calls the callback itself before returning, where the
     * SDK delivers the result later through the manager.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    public void show(GameRequestContent content) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null || token.isExpired()) {
            SignInSettings.log("facebook", "request refused, nobody is logged in: " + content);
            if (callback != null) {
                callback.onError(new FacebookException("No user is logged in to send requests"));
            }
            return;
        }
        List<String> recipients = new ArrayList<>(content.getRecipients());
        if (recipients.isEmpty()) {
            for (String[] friend : SignInSettings.list("facebook.friends", 2)) {
                recipients.add(friend[0]);
            }
        }
        if (recipients.isEmpty()) {
            SignInSettings.log("facebook", "request cancelled, no friend to send it to: " + content);
            if (callback != null) {
                callback.onCancel();
            }
            return;
        }
        String requestId = String.valueOf(Math.abs(random.nextLong() % 1000000000000000L));
        SignInSettings.log("facebook", "request " + requestId + " to " + recipients + ": " + content);
        if (callback != null) {
            callback.onSuccess(new Result(requestId, recipients));
        }
    }
}
