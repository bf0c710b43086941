// Stand-in for Firestore's DocumentReference: read, write and delete one in-memory document; also a value stored in fields.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.firebase.internal.MainThread;

import java.util.List;

public class DocumentReference {

    final List<String> mPath;

    DocumentReference(List<String> path) {
        if (path.size() % 2 != 0 || path.isEmpty()) {
            throw new IllegalArgumentException("Invalid document reference. Document references must have an even number of segments, but "
                    + LocalDocuments.join(path) + " has " + path.size());
        }
        mPath = path;
    }

    public String getId() {
        return mPath.get(mPath.size() - 1);
    }

    public String getPath() {
        return LocalDocuments.join(mPath);
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(LocalDocuments.append(mPath, collectionPath));
    }

    public Task<DocumentSnapshot> get() {
        return MainThread.succeed(new DocumentSnapshot(this, LocalDocuments.get().read(mPath)));
    }

    public Task<Void> set(Object data) {
        // The fields are stored in memory before set() returns, whereas real Firestore writes to
        // its local cache and completes the task only once the backend acknowledges the write.
        LocalDocuments.get().set(mPath, LocalDocuments.get().normalizeDocument(data));
        return MainThread.succeed(null);
    }

    public Task<Void> delete() {
        LocalDocuments.get().delete(mPath);
        return MainThread.succeed(null);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DocumentReference && ((DocumentReference) o).mPath.equals(mPath);
    }

    @Override
    public int hashCode() {
        return mPath.hashCode();
    }

    @Override
    public String toString() {
        return "DocumentReference(" + getPath() + ")";
    }
}
