package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google Sign-In (stubs/; the real library is not served here): only the members the
 * SDK's GooglePlusHelper calls.
 */
public class GoogleSignInAccount {

    private final String id;
    private final String displayName;
    private final String email;

    GoogleSignInAccount(String id, String displayName, String email) {
        this.id = id;
        this.displayName = displayName;
        this.email = email;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** Null unless the options asked for the email. */
    public String getEmail() {
        return email;
    }
}
