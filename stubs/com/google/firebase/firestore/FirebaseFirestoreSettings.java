// Stand-in for Firestore's settings: accepted and kept, nothing depends on them in memory.
package com.google.firebase.firestore;

public final class FirebaseFirestoreSettings {

    private final boolean mPersistenceEnabled;

    private FirebaseFirestoreSettings(Builder builder) {
        // Kept only; the real class returns it from isPersistenceEnabled().
        mPersistenceEnabled = builder.mPersistenceEnabled;
    }

    public static final class Builder {
        private boolean mPersistenceEnabled = true;

        public Builder() {
        }

        public Builder setPersistenceEnabled(boolean value) {
            mPersistenceEnabled = value;
            return this;
        }

        public FirebaseFirestoreSettings build() {
            return new FirebaseFirestoreSettings(this);
        }
    }
}
