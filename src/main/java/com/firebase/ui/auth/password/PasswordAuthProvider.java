/*
 * Handles email and password sign-in for the Firebase UI login flow on the legacy Firebase client:
 * login passes the credentials to the provider's Firebase reference and forwards the asynchronous
 * result to the shared token handler.
 */
package com.firebase.ui.auth.password;

import android.content.Context;

import com.firebase.client.AuthData;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.ui.auth.core.AuthProviderType;
import com.firebase.ui.auth.core.FirebaseAuthProvider;
import com.firebase.ui.auth.core.FirebaseLoginError;
import com.firebase.ui.auth.core.FirebaseResponse;
import com.firebase.ui.auth.core.TokenAuthHandler;

public class PasswordAuthProvider extends FirebaseAuthProvider {

    private final String LOG_TAG = PasswordAuthProvider.class.getSimpleName();

    public PasswordAuthProvider(Context context,
                                AuthProviderType authProviderType, String options, Firebase ref,
                                TokenAuthHandler handler) {
        super(context, authProviderType, options, ref, handler);
    }

    @Override
    public void login(String email, String password) {
        getFirebaseRef().authWithPassword(email, password, new Firebase.AuthResultHandler() {
            @Override
            public void onAuthenticated(AuthData authData) {
                // On success the raw AuthData goes straight to the handler; this runs from the
                // Firebase callback, not from login itself.
                getHandler().onSuccess(authData);
            }

            @Override
            public void onAuthenticationError(FirebaseError firebaseError) {
                // Every authentication failure is reported as MISC_PROVIDER_ERROR with the error's
                // text as the message, so the code alone doesn't tell a wrong password apart from
                // other failures.
                getHandler().onUserError(new FirebaseLoginError(FirebaseResponse.MISC_PROVIDER_ERROR,
                        firebaseError.toString()));
            }
        });
    }

    @Override
    public void logout() {
    }
}
