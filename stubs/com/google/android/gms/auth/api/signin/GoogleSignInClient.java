// Stand-in for Google sign-in's client (see GoogleSignIn): builds the sign-in intent and forgets
// the signed-in account on signOut.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN).putExtra("serverClientId", options.serverClientId);
    }

    /**
     * Clears at once and returns nothing, unlike Play services, which returns a Task.
     */
    public void signOut() {
        GoogleSignIn.lastAccount = null;
    }
}
