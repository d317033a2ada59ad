// Stand-in for a Google account picked in sign-in (see GoogleSignIn).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String idToken;

    GoogleSignInAccount(String idToken) {
        this.idToken = idToken;
    }

    /**
     * Never null in this stub, since a result without a token fails; Play services gives null
     * unless an id token was requested.
     */
    public String getIdToken() {
        return idToken;
    }
}
