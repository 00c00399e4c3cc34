package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;

import standin.signin.SignInSettings;

/**
 * Stand-in for Google Sign-In (stubs/; the real library is not served here): only the members the
 * SDK's GooglePlusHelper calls.
 */
public class GoogleSignInClient {

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    /** Signs in again without asking: the account signed in last, or null when there is none. */
    public GoogleSignInAccount silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        SignInSettings.log("google", "silent sign-in " + (account == null ? "needs the user" : account.getId()));
        return account;
    }

    /**
     * Stands for the account chooser the sign-in intent opens, the user picking at once the
     * account of stubs/signin.properties: returns it, or null (cancelled) when none is set there.
     */
    public GoogleSignInAccount signIn(Activity activity) {
        String id = SignInSettings.get("google.id");
        SignInSettings.log("google", "sign in " + (id.isEmpty() ? "cancelled" : id));
        if (id.isEmpty()) {
            return null;
        }
        String email = options.email ? SignInSettings.get("google.email") : null;
        GoogleSignIn.sp(context).edit().putString("id", id).putString("name", SignInSettings.get("google.name"))
                .putString("email", email).apply();
        return new GoogleSignInAccount(id, SignInSettings.get("google.name"), email);
    }

    public void signOut() {
        SignInSettings.log("google", "sign out");
        GoogleSignIn.sp(context).edit().clear().apply();
    }

    public void revokeAccess() {
        SignInSettings.log("google", "revoke access");
        GoogleSignIn.sp(context).edit().clear().apply();
    }
}
