// Stand-in for Firebase Auth's FirebaseAuthActionCodeException: an unknown or used password-reset code.
package com.google.firebase.auth;

public class FirebaseAuthActionCodeException extends FirebaseAuthException {

    public FirebaseAuthActionCodeException(String code, String message) {
        super(code, message);
    }
}
