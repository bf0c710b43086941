// Stand-in for Firebase Auth's AuthCredential: a provider id and the token the provider's sign-in handed out.
package com.google.firebase.auth;

public class AuthCredential {

    private final String mProvider;
    final String mToken;

    AuthCredential(String provider, String token) {
        mProvider = provider;
        mToken = token;
    }

    public String getProvider() {
        return mProvider;
    }
}
