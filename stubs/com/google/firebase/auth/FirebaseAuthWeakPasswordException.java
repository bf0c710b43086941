// Stand-in for Firebase Auth's FirebaseAuthWeakPasswordException: a password shorter than six characters.
package com.google.firebase.auth;

public class FirebaseAuthWeakPasswordException extends FirebaseAuthInvalidCredentialsException {

    public FirebaseAuthWeakPasswordException(String code, String message) {
        super(code, message);
    }
}
