// Stand-in for Play services auth's GoogleAuthUtil (com.google.android.gms.auth): the token for an account is the
// account's email, which the Firebase Auth stand-in takes as the account.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        if (accountName == null || accountName.trim().length() == 0) {
            throw new GoogleAuthException("BadUsername");
        }
        if (scope == null || scope.trim().length() == 0) {
            throw new GoogleAuthException("Empty scope");
        }
        return accountName.trim();
    }
}
