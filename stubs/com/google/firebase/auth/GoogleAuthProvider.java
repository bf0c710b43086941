// Stand-in for Firebase Auth's GoogleAuthProvider: wraps the Google sign-in token in a credential.
// The token (the id token, or the access token when the id token is null) names the account: see FirebaseAuth.
package com.google.firebase.auth;

public class GoogleAuthProvider {

    static final String PROVIDER_ID = "google.com";

    public static AuthCredential getCredential(String idToken, String accessToken) {
        if (idToken == null && accessToken == null) {
            throw new IllegalArgumentException("Must specify an idToken or an accessToken.");
        }
        return new AuthCredential(PROVIDER_ID, idToken != null ? idToken : accessToken);
    }
}
