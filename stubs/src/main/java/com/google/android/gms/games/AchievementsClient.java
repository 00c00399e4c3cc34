package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.Map;

import standin.signin.SignInSettings;

/**
 * Stand-in for Google Play Games (stubs/; the real library is not served here): only the members
 * the SDK's GooglePlusHelper calls. Each player's progress is kept in the app's preferences, and the
 * achievements screen is an intent that carries it.
 */
public class AchievementsClient {

    public static final String ACTION_SHOW = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
    /** The extra of the show intent: {achievement id: {"steps", "unlocked"}} of the player. */
    public static final String EXTRA_ACHIEVEMENTS = "achievements";

    /** Every client updates the same preferences. */
    private static final Object LOCK = new Object();

    private final SharedPreferences sp;
    private final String player;

    AchievementsClient(Context context, String player) {
        this.sp = context.getSharedPreferences("com.google.android.gms.games.achievements", Context.MODE_PRIVATE);
        this.player = player;
    }

    public void increment(String id, int numSteps) {
        synchronized (LOCK) {
            int steps = sp.getInt(player + "/" + id + "/steps", 0) + numSteps;
            sp.edit().putInt(player + "/" + id + "/steps", steps).apply();
            SignInSettings.log("games", player + " increment " + id + " by " + numSteps + " to " + steps);
        }
    }

    public void unlock(String id) {
        synchronized (LOCK) {
            sp.edit().putBoolean(player + "/" + id + "/unlocked", true).apply();
            SignInSettings.log("games", player + " unlock " + id);
        }
    }

    /** The intent of the achievements screen (the real library hands it over in a Task). */
    public Intent getAchievementsIntent() {
        synchronized (LOCK) {
            JSONObject achievements = new JSONObject();
            try {
                for (Map.Entry<String, ?> entry : sp.getAll().entrySet()) {
                    String[] key = entry.getKey().split("/");
                    if (key.length == 3 && key[0].equals(player)) {
                        JSONObject achievement = achievements.optJSONObject(key[1]);
                        if (achievement == null) {
                            achievement = new JSONObject().put("steps", 0).put("unlocked", false);
                            achievements.put(key[1], achievement);
                        }
                        achievement.put(key[2], entry.getValue());
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            SignInSettings.log("games", player + " show achievements " + achievements);
            return new Intent(ACTION_SHOW).putExtra(EXTRA_ACHIEVEMENTS, achievements.toString());
        }
    }
}
