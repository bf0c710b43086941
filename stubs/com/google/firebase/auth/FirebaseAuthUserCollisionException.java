// Stand-in for Firebase Auth's FirebaseAuthUserCollisionException: the email is taken by another account.
package com.google.firebase.auth;

public class FirebaseAuthUserCollisionException extends FirebaseAuthException {

    public FirebaseAuthUserCollisionException(String code, String message) {
        super(code, message);
    }
}
