// Stand-in for Firestore's entry point: one in-memory store per process (see LocalDocuments for the
// starting content and the system property that names another file). Settings and network switches are accepted.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.firebase.internal.MainThread;

public class FirebaseFirestore {

    private static FirebaseFirestore sInstance;

    private FirebaseFirestoreSettings mSettings = new FirebaseFirestoreSettings.Builder().build();

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseFirestore();
        }
        return sInstance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(LocalDocuments.segments(collectionPath));
    }

    public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
        mSettings = settings;
    }

    public Task<Void> enableNetwork() {
        return MainThread.succeed(null);
    }

    public Task<Void> disableNetwork() {
        return MainThread.succeed(null);
    }

    /** Stand-in only, for tests: forgets every write; the next use reloads the starting content. */
    public static void reset() {
        LocalDocuments.reset();
    }
}
