// Stand-in for Play services auth's GoogleSignInOptions (com.google.android.gms.auth.api.signin): what a sign-in asks for.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class GoogleSignInOptions implements Api.ApiOptions.HasOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new Builder().build();

    private final String mServerClientId;
    private final boolean mEmailRequested;
    private final List<Scope> mScopes;

    private GoogleSignInOptions(Builder builder) {
        mServerClientId = builder.mServerClientId;
        mEmailRequested = builder.mEmailRequested;
        mScopes = Collections.unmodifiableList(new ArrayList<>(builder.mScopes));
    }

    public static final class Builder {

        private String mServerClientId;
        private boolean mEmailRequested;
        private final List<Scope> mScopes = new ArrayList<>();

        private Builder() {
        }

        public Builder(GoogleSignInOptions options) {
            mServerClientId = options.mServerClientId;
            mEmailRequested = options.mEmailRequested;
            mScopes.addAll(options.mScopes);
        }

        /**
         * The id token is handed out whether or not this is called, unlike Play services, where
         * getIdToken gives null unless an id token was requested.
         */
        public Builder requestIdToken(String serverClientId) {
            mServerClientId = serverClientId;
            return this;
        }

        /**
         * The email is handed out whether or not this is called, unlike Play services, where
         * getEmail gives null unless email was requested.
         */
        public Builder requestEmail() {
            mEmailRequested = true;
            return this;
        }

        public Builder requestScopes(Scope scope, Scope... scopes) {
            mScopes.add(scope);
            mScopes.addAll(Arrays.asList(scopes));
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(this);
        }
    }
}
