// Stand-in for Firebase Auth's FacebookAuthProvider: wraps the Facebook access token in a credential.
// The token names the account: see FirebaseAuth.
package com.google.firebase.auth;

public class FacebookAuthProvider {

    static final String PROVIDER_ID = "facebook.com";

    public static AuthCredential getCredential(String accessToken) {
        if (accessToken == null || accessToken.length() == 0) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
        return new AuthCredential(PROVIDER_ID, accessToken);
    }
}
