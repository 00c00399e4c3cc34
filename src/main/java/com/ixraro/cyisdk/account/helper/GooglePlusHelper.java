/*
 * Wraps Google Sign-In and the Play Games clients in one shared instance; init keeps the
 * application context and builds the sign-in client that login, logout and handleActivityResult
 * use. The achievement, leaderboard and score calls each look up the last signed-in account and
 * skip their work, with only a log line, when there is none. The two Play Games screens open on
 * the main thread with their own request codes, so handleActivityResult can recognise a sign-out
 * made on them.
 */
package com.ixraro.cyisdk.account.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.ixraro.cyisdk.core.listener.RequestListener;
import com.ixraro.cyisdk.core.utils.LogUtil;

import org.json.JSONObject;

/**
 * Google Sign-In (the player as {"id","name","email"}) and the Play Games achievements and
 * leaderboards of the signed-in player.
 */
public class GooglePlusHelper {

    /**
     * Same value as FacebookHelper's cancel code, so callers can treat a cancelled login the same
     * for both.
     */
    public static final int ERROR_CANCEL = 90010;

    /**
     * Request codes of the two Play Games screens; handleActivityResult reacts only to results
     * that carry one of them.
     */
    private static final int RC_ACHIEVEMENTS = 9003;
    private static final int RC_LEADERBOARD = 9004;

    private static GooglePlusHelper instance = new GooglePlusHelper();

    /**
     * The application context, kept so the account lookups hold no activity; it is null until
     * init, which makes isSignIn return false.
     */
    private Context context;
    private GoogleSignInClient client;

    private GooglePlusHelper() {
    }

    public static GooglePlusHelper getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        // Games sign-in defaults plus email, which login reports in its result.
        client = GoogleSignIn.getClient(context, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestEmail()
                .build());
    }

    /**
     * @param chooseAccount true: the player picks the account; false: the account signed in before is
     *              used when there is one
     */
    public void login(Context context, boolean chooseAccount, RequestListener<String> listener) {
        GoogleSignInAccount account = null;
        // Choosing an account signs out first, so the previous account isn't reused; otherwise a
        // silent sign-in is tried.
        if (chooseAccount) {
            client.signOut();
        } else {
            account = client.silentSignIn();
        }
        // Falls back to the interactive sign-in with the activity when no account came back; a
        // result that is still null is reported as cancel 90010.
        if (account == null) {
            account = client.signIn((Activity) context);
        }
        if (account == null) {
            listener.onFailed(ERROR_CANCEL, "Google sign-in cancelled");
            return;
        }
        try {
            // A failure while building the JSON reaches the listener as 99999; a null name or
            // email is left out, because JSONObject.put with a null value removes the key.
            JSONObject result = new JSONObject();
            result.put("id", account.getId());
            result.put("name", account.getDisplayName());
            result.put("email", account.getEmail());
            listener.onSuccess(0, result.toString());
        } catch (Exception e) {
            LogUtil.e(e);
            listener.onFailed(99999, e.getMessage());
        }
    }

    /**
     * @param revokeAccess true: the game's access is revoked as well
     */
    public void logout(Context context, boolean revokeAccess) {
        client.signOut();
        if (revokeAccess) {
            // Revoking also withdraws the access granted to the game, not just the current
            // session.
            client.revokeAccess();
        }
    }

    public boolean isSignIn() {
        return context != null && GoogleSignIn.getLastSignedInAccount(context) != null;
    }

    public void onStop() {
        LogUtil.d("GooglePlusHelper onStop");
    }

    /** A player who signed out on a Play Games screen is signed out here too. */
    public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
        // RESULT_RECONNECT_REQUIRED from either Games screen means the player signed out there,
        // and signing out here keeps isSignIn in step.
        if ((requestCode == RC_ACHIEVEMENTS || requestCode == RC_LEADERBOARD)
                && resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
            client.signOut();
        }
    }

    private GoogleSignInAccount account(String what) {
        // The label only names the calling method in the log line.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (account == null) {
            LogUtil.d("GooglePlusHelper " + what + ": not signed in");
        }
        return account;
    }

    public void incrementAchievement(Context context, String achievementId, int steps) {
        GoogleSignInAccount account = account("incrementAchievement");
        if (account != null) {
            Games.getAchievementsClient(context, account).increment(achievementId, steps);
        }
    }

    public void unlockAchievement(Context context, String achievementId) {
        GoogleSignInAccount account = account("unlockAchievement");
        if (account != null) {
            Games.getAchievementsClient(context, account).unlock(achievementId);
        }
    }

    public void submitScore(Context context, String leaderboardId, Long score) {
        GoogleSignInAccount account = account("submitScore");
        if (account != null) {
            Games.getLeaderboardsClient(context, account).submitScore(leaderboardId, score);
        }
    }

    public void showAchievements(Context context) {
        GoogleSignInAccount account = account("showAchievements");
        if (account != null) {
            show(context, Games.getAchievementsClient(context, account).getAchievementsIntent(), RC_ACHIEVEMENTS);
        }
    }

    public void showLeaderboard(Context context) {
        GoogleSignInAccount account = account("showLeaderboard");
        if (account != null) {
            show(context, Games.getLeaderboardsClient(context, account).getAllLeaderboardsIntent(), RC_LEADERBOARD);
        }
    }

    private void show(final Context context, final Intent intent, final int requestCode) {
        // Posting to the main looper lets these methods be called from any thread; the context
        // must be an Activity for startActivityForResult.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ((Activity) context).startActivityForResult(intent, requestCode);
            }
        });
    }
}
