// Stand-in for the Firebase Realtime Database entry point: one in-memory database per process
// (see LocalTree for the starting content and the system property that names another file).
package com.google.firebase.database;

import java.util.Collections;

public class FirebaseDatabase {

    private static FirebaseDatabase sInstance;

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseDatabase();
        }
        return sInstance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(Collections.<String>emptyList());
    }

    public void setPersistenceEnabled(boolean isEnabled) {
        // The database lives in memory for the life of the process.
    }

    /** Stand-in only, for tests: forgets every write and listener; the next use reloads the starting content. */
    public static void reset() {
        LocalTree.reset();
    }
}
