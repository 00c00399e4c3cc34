/*
 * Wraps the Facebook SDK in one shared instance whose CallbackManager, created in init, receives
 * every login, share and request result once the host activity passes its results to
 * handleActivityResult. A login keeps its listener until the SDK answers, and takeLoginListener
 * hands it out once. A successful login then asks the Graph API for the player's profile through
 * fetchMe. The dialog flows (requests, shares, Messenger links) register their own callback on the
 * same manager and report an id, a cancel or an error code. Graph reads use executeAndWait, so
 * fetchMe and getFriends block the thread they are called on, while getInvitedData starts its own
 * thread.
 */
package com.ixraro.cyisdk.account.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.ixraro.cyisdk.account.entity.FacebookInviteEntity;
import com.ixraro.cyisdk.core.callback.ISDKCallback;
import com.ixraro.cyisdk.core.exception.ISDKException;
import com.ixraro.cyisdk.core.listener.RequestListener;
import com.ixraro.cyisdk.core.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.Arrays;

/**
 * Facebook through its SDK: login (the player as {"id","name",...}, whose email, gender and age
 * range are also kept in the "FBINFOSP" preferences), token, friends, shares, invites and game
 * requests, and the requests the player received.
 */
public class FacebookHelper {

    /**
     * Codes the listeners get besides success 0: 90010 when the player backs out of a dialog,
     * 90011 for an error reported by the Facebook SDK or Graph API, and 90012 when a call needs a
     * live token and none exists.
     */
    public static final int ERROR_CANCEL = 90010;
    public static final int ERROR_FACEBOOK = 90011;
    public static final int ERROR_NOT_LOGGED_IN = 90012;

    /**
     * Preferences file that fetchMe fills with email, gender and age range and that
     * logout(context, true) clears.
     */
    private static final String SP_NAME = "FBINFOSP";
    /**
     * The share intent of messageShareWithApp is limited to this package; if no installed app
     * matches, startActivity throws ActivityNotFoundException, which is only logged.
     */
    private static final String MESSENGER_PACKAGE = "com.facebook.orca";
    // Bundle keys of the game's share and invite values (CYISDKPlatform.PROTOCOL_*).
    private static final String SHARE_TITLE = "facebook_share_content_title";
    /**
     * Read by share for a link; a missing value gives a link share whose URL is null.
     */
    private static final String SHARE_CONTENT_URL = "facebook_share_content_url";
    /**
     * Used both as the photo caption and as the link quote.
     */
    private static final String SHARE_DESCRIPTION = "facebook_share_content_description";
    /**
     * Message of the invite and game-request dialogs, whose title comes from the share-title key.
     */
    private static final String INVITE_MESSAGE = "facebook_invite_message";

    /**
     * Created eagerly, so every caller shares the same callback manager and the same pending
     * login.
     */
    private static FacebookHelper instance = new FacebookHelper();

    /**
     * Null until init; handleActivityResult ignores results that arrive before then.
     */
    private CallbackManager callbackManager;
    /**
     * Listener of the login waiting on the SDK, paired with loginContext; login sets both under
     * the instance lock, and takeLoginListener or onDestroy clears it.
     */
    private RequestListener<String> loginListener;
    private Context loginContext;

    private FacebookHelper() {
    }

    public static FacebookHelper getInstance() {
        return instance;
    }

    public void init(Context context) {
        FacebookSdk.sdkInitialize(context);
        // init must run before login, the dialogs or handleActivityResult, because all of them
        // rely on the manager created here.
        callbackManager = CallbackManager.Factory.create();
        // One login callback stays registered for the life of the manager; each outcome looks up
        // the listener of the current login rather than capturing one.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Taking the listener clears it, so a result that comes after onDestroy, or a
                // second time, finds null and is dropped.
                RequestListener<String> listener = takeLoginListener();
                if (listener != null) {
                    // The profile is fetched with the token just granted, and the listener hears
                    // only after that Graph call ends.
                    fetchMe(loginContext, loginResult.getAccessToken(), listener);
                }
            }

            @Override
            public void onCancel() {
                RequestListener<String> listener = takeLoginListener();
                if (listener != null) {
                    listener.onFailed(ERROR_CANCEL, "Facebook login cancelled");
                }
            }

            @Override
            public void onError(FacebookException error) {
                RequestListener<String> listener = takeLoginListener();
                if (listener != null) {
                    listener.onFailed(ERROR_FACEBOOK, error.getMessage());
                }
            }
        });
    }

    /**
     * Reads and clears under the same lock that login writes with, so at most one of the three
     * callbacks or onDestroy claims a given listener.
     */
    private synchronized RequestListener<String> takeLoginListener() {
        RequestListener<String> listener = loginListener;
        loginListener = null;
        return listener;
    }

    /**
     * @param chooseAccount true: the player picks the account in the login dialog; false: a player still
     *              logged in is used as is
     */
    public void login(Context context, boolean chooseAccount, RequestListener<String> listener) {
        // With chooseAccount false and a token that is still valid, no dialog opens and the
        // profile is fetched at once, on the caller's thread.
        if (!chooseAccount && isConnected()) {
            fetchMe(context, AccessToken.getCurrentAccessToken(), listener);
            return;
        }
        // A second login made before the first answers replaces the stored listener, so only the
        // newest listener hears the result.
        synchronized (this) {
            loginListener = listener;
            loginContext = context;
        }
        // The context must be an Activity, or the cast throws; the result comes back through
        // handleActivityResult to the callback registered in init.
        LoginManager.getInstance().logInWithReadPermissions((Activity) context,
                Arrays.asList("public_profile", "email", "user_friends"));
    }

    private void fetchMe(final Context context, AccessToken accessToken, final RequestListener<String> listener) {
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                // An SDK error is checked first; on success the profile is saved and then passed
                // on as its JSON text.
                if (response.getError() != null) {
                    listener.onFailed(ERROR_FACEBOOK, response.getError().getErrorMessage());
                    return;
                }
                // optString writes an empty string for any field missing from the answer.
                context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                        .putString("email", object.optString("email"))
                        .putString("gender", object.optString("gender"))
                        .putString("age_range", object.optString("age_range"))
                        .apply();
                listener.onSuccess(0, object.toString());
            }
        });
        Bundle parameters = new Bundle();
        // Asks for id and name plus exactly the fields saved above.
        parameters.putString("fields", "id,name,email,gender,age_range");
        request.setParameters(parameters);
        // Blocks the calling thread until the Graph answer and its callback have run.
        request.executeAndWait();
    }

    public void getFacebookToken(Context context, RequestListener<String> listener) {
        if (!isConnected()) {
            listener.onFailed(ERROR_NOT_LOGGED_IN, "Facebook is not logged in");
            return;
        }
        // Answers synchronously with the current token's string.
        listener.onSuccess(0, AccessToken.getCurrentAccessToken().getToken());
    }

    /**
     * @param clearSavedInfo true: the player's kept info ("FBINFOSP") is dropped as well
     */
    public void logout(Context context, boolean clearSavedInfo) {
        LoginManager.getInstance().logOut();
        if (clearSavedInfo) {
            // Only the saved profile fields go here; logOut above clears the SDK login either way.
            context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().clear().apply();
        }
    }

    /**
     * The lifecycle hooks only log, and no state depends on them.
     */
    public void onResume(Context context) {
        LogUtil.d("FacebookHelper onResume");
    }

    public void onPause(Context context) {
        LogUtil.d("FacebookHelper onPause");
    }

    /** A login still waiting when the activity goes is given up. */
    public synchronized void onDestroy() {
        // With the listener cleared, a later SDK result does nothing through takeLoginListener.
        loginListener = null;
        loginContext = null;
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
        // Must be called from the host activity's onActivityResult; it is the only path by which
        // the login, request and share dialogs report back.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /** Invites friends who don't play yet. */
    public void invite(Context context, Bundle bundle, RequestListener<FacebookInviteEntity> listener) {
        // APP_NON_USERS limits the dialog to friends who don't use the app, while inviteGame uses
        // APP_USERS for the opposite set.
        request(context, bundle, GameRequestContent.Filters.APP_NON_USERS, listener);
    }

    /** Sends a game request to friends who play. */
    public void inviteGame(Context context, Bundle bundle, RequestListener<FacebookInviteEntity> listener) {
        request(context, bundle, GameRequestContent.Filters.APP_USERS, listener);
    }

    private void request(Context context, Bundle bundle, GameRequestContent.Filters filters,
                         final RequestListener<FacebookInviteEntity> listener) {
        // Each call registers a fresh callback for its own dialog on the shared manager.
        GameRequestDialog dialog = new GameRequestDialog((Activity) context);
        dialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                // A null recipient list becomes an empty list in FacebookInviteEntity, while a
                // request sent to two friends carries their two ids.
                listener.onSuccess(0, new FacebookInviteEntity(result.getRequestId(), result.getRequestRecipients()));
            }

            @Override
            public void onCancel() {
                listener.onFailed(ERROR_CANCEL, "Facebook request cancelled");
            }

            @Override
            public void onError(FacebookException error) {
                listener.onFailed(ERROR_FACEBOOK, error.getMessage());
            }
        });
        // The share-title key doubles as the request title, and a missing key gives a null title
        // or message.
        dialog.show(new GameRequestContent.Builder()
                .setTitle(bundle.getString(SHARE_TITLE))
                .setMessage(bundle.getString(INVITE_MESSAGE))
                .setFilters(filters)
                .build());
    }

    /** Shares the image when there is one, else the link, with the Bundle's description. */
    public void share(Context context, Bundle bundle, InputStream inputStream, RequestListener<String> listener) {
        ShareContent content;
        // A non-null stream wins even when the Bundle also has a URL; the link fields are then not
        // used.
        if (inputStream != null) {
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            content = new SharePhotoContent.Builder()
                    .addPhoto(new SharePhoto.Builder().setBitmap(bitmap).setCaption(bundle.getString(SHARE_DESCRIPTION)).build())
                    .build();
        } else {
            String url = bundle.getString(SHARE_CONTENT_URL);
            content = new ShareLinkContent.Builder()
                    .setContentUrl(url == null ? null : Uri.parse(url))
                    .setQuote(bundle.getString(SHARE_DESCRIPTION))
                    .build();
        }
        show(new ShareDialog((Activity) context), content, listener);
    }

    private void show(ShareDialog dialog, ShareContent content, final RequestListener<String> listener) {
        dialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                // Success is reported with the SDK's post id as the string.
                listener.onSuccess(0, result.getPostId());
            }

            @Override
            public void onCancel() {
                listener.onFailed(ERROR_CANCEL, "Facebook share cancelled");
            }

            @Override
            public void onError(FacebookException error) {
                listener.onFailed(ERROR_FACEBOOK, error.getMessage());
            }
        });
        dialog.show(content);
    }

    /**
     * Hands the image or video to Messenger.
     *
     * @param type "2": a video, else an image
     */
    public void messageShareWithApp(Context context, String type, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(MESSENGER_PACKAGE);
        // Only "2" selects video; null or any other value falls back to image.
        intent.setType("2".equals(type) ? "video/*" : "image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtil.e(e);
        }
    }

    /** Sends the link in a Messenger message. */
    public void messageShareUrl(Context context, Uri uri, RequestListener<String> listener) {
        show(new MessageDialog((Activity) context), new ShareLinkContent.Builder().setContentUrl(uri).build(), listener);
    }

    public boolean isConnected() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A token counts as connected only while it is present and unexpired; login,
        // getFacebookToken, getFriends and getInvitedData all check this.
        return accessToken != null && !accessToken.isExpired();
    }

    /** The player's friends who play, as [{"id","name"}]. */
    public void getFriends(Context context, final RequestListener<String> listener) {
        if (!isConnected()) {
            listener.onFailed(ERROR_NOT_LOGGED_IN, "Facebook is not logged in");
            return;
        }
        // Runs on the calling thread like fetchMe, and the friends array is passed on unchanged as
        // JSON text.
        GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONArrayCallback() {
            @Override
            public void onCompleted(JSONArray objects, GraphResponse response) {
                if (response.getError() != null) {
                    listener.onFailed(ERROR_FACEBOOK, response.getError().getErrorMessage());
                } else {
                    listener.onSuccess(0, objects.toString());
                }
            }
        }).executeAndWait();
    }

    /** The game requests the player received, as [{"id","from":{"id","name"},"message"}]. */
    public void getInvitedData(Context context, final ISDKCallback<String> callback) {
        if (!isConnected()) {
            callback.onError(new ISDKException(ERROR_NOT_LOGGED_IN, "Facebook is not logged in"));
            return;
        }
        // The token is captured before the thread starts, so a logout made meanwhile doesn't
        // change the token this request uses.
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A worker thread is used because executeAndWait blocks, so the callback runs on this
        // worker and not on the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                GraphRequest.newGraphPathRequest(accessToken, "me/apprequests", new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        if (response.getError() != null) {
                            callback.onError(new ISDKException(ERROR_FACEBOOK, response.getError().getErrorMessage()));
                        } else {
                            // Only the answer's "data" array is passed on, as JSON text.
                            callback.onSuccess(response.getJSONObject().optJSONArray("data").toString());
                        }
                    }
                }).executeAndWait();
            }
        }).start();
    }
}
