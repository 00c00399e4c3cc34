package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.Map;

import standin.signin.SignInSettings;

/**
 * Stand-in for Google Play Games (stubs/; the real library is not served here): only the members
 * the SDK's GooglePlusHelper calls. Each player's best scores are kept in the app's preferences, and
 * the leaderboards screen is an intent that carries them.
 */
public class LeaderboardsClient {

    public static final String ACTION_SHOW = "com.google.android.gms.games.SHOW_LEADERBOARDS";
    /** The extra of the show intent: {leaderboard id: the player's best score}. */
    public static final String EXTRA_SCORES = "scores";

    /** Every client updates the same preferences. */
    private static final Object LOCK = new Object();

    private final SharedPreferences sp;
    private final String player;

    LeaderboardsClient(Context context, String player) {
        this.sp = context.getSharedPreferences("com.google.android.gms.games.leaderboards", Context.MODE_PRIVATE);
        this.player = player;
    }

    /** Keeps the score when it beats the player's best on that leaderboard. */
    public void submitScore(String leaderboardId, long score) {
        synchronized (LOCK) {
            String key = player + "/" + leaderboardId;
            long best = sp.getLong(key, Long.MIN_VALUE);
            if (score > best) {
                sp.edit().putLong(key, score).apply();
            }
            SignInSettings.log("games", player + " submit " + score + " to " + leaderboardId + ", best " + Math.max(score, best));
        }
    }

    /** The intent of the leaderboards screen (the real library hands it over in a Task). */
    public Intent getAllLeaderboardsIntent() {
        synchronized (LOCK) {
            JSONObject scores = new JSONObject();
            try {
                for (Map.Entry<String, ?> entry : sp.getAll().entrySet()) {
                    if (entry.getKey().startsWith(player + "/")) {
                        scores.put(entry.getKey().substring(player.length() + 1), entry.getValue());
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            SignInSettings.log("games", player + " show leaderboards " + scores);
            return new Intent(ACTION_SHOW).putExtra(EXTRA_SCORES, scores.toString());
        }
    }
}
