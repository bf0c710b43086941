package com.daltetia.aware.utils;

import android.content.Context;

import com.daltetia.aware.AwareApplication;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

/**
 * Carries a sign-in over from the app's older auth client to Firebase Auth. The older client's
 * session lives in its own preferences file, which clearLegacyAuth() removes once a Firebase
 * sign-in exists. Nothing of the older session can be read by this client, so migrate() answers
 * with the user already signed in to Firebase Auth, or with no user.
 */
public class AuthMigrator {

    public static final String LEGACY_AUTH_PREFS = "legacy_auth";

    private static AuthMigrator mInstance;

    private AuthMigrator() {
    }

    public static AuthMigrator getInstance() {
        if (mInstance == null) {
            mInstance = new AuthMigrator();
        }
        return mInstance;
    }

    /**
     * Completes at once; the result's user is null when nobody is signed in.
     */
    public Task<AuthResult> migrate() {
        final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        AuthResult result = new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        };
        return Tasks.forResult(result);
    }

    /**
     * Forgets the older client's session.
     */
    public void clearLegacyAuth() {
        AwareApplication.singleton.getSharedPreferences(LEGACY_AUTH_PREFS, Context.MODE_PRIVATE)
                .edit().clear().apply();
    }
}
