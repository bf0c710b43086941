// Stand-in for Firestore's CollectionReference: documents by id, add() with a new id.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.firebase.internal.MainThread;

import java.util.List;

public class CollectionReference extends Query {

    CollectionReference(List<String> path) {
        super(path);
    }

    public String getPath() {
        return LocalDocuments.join(mCollectionPath);
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(LocalDocuments.append(mCollectionPath, documentPath));
    }

    public DocumentReference document() {
        return document(LocalDocuments.get().newId());
    }

    public Task<DocumentReference> add(Object data) {
        DocumentReference ref = document();
        LocalDocuments.get().set(ref.mPath, LocalDocuments.get().normalizeDocument(data));
        return MainThread.succeed(ref);
    }
}
