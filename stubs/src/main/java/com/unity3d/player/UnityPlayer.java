package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for the Unity engine's player: the game's scripts are not here, so a message the
 * Android side sends to a Unity object is logged (tag "Unity") instead of being delivered.
 */
public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
        System.out.println("[Unity] " + gameObject + "." + method + "(" + message + ")");
    }
}
