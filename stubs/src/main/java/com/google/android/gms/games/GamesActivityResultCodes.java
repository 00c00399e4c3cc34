package com.google.android.gms.games;

/**
 * Stand-in for Google Play Games (stubs/; the real library is not served here): only the members
 * the SDK's GooglePlusHelper calls.
 */
public final class GamesActivityResultCodes {

    /** The player signed out from a Play Games screen. */
    public static final int RESULT_RECONNECT_REQUIRED = 10001;
}
