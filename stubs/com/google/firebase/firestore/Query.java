// Stand-in for Firestore's Query: equality filters and ordering over one collection, read with get().
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.firebase.internal.MainThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Query {

    final List<String> mCollectionPath;
    private final List<String> mFilterFields;
    private final List<Object> mFilterValues;
    private final List<String> mOrderFields;

    Query(List<String> collectionPath) {
        this(collectionPath, new ArrayList<String>(), new ArrayList<Object>(), new ArrayList<String>());
        if (collectionPath.size() % 2 != 1) {
            throw new IllegalArgumentException("Invalid collection reference. Collection references must have an odd number of segments, but "
                    + LocalDocuments.join(collectionPath) + " has " + collectionPath.size());
        }
    }

    private Query(List<String> collectionPath, List<String> filterFields, List<Object> filterValues, List<String> orderFields) {
        mCollectionPath = collectionPath;
        mFilterFields = filterFields;
        mFilterValues = filterValues;
        mOrderFields = orderFields;
    }

    public Query whereEqualTo(String field, Object value) {
        Query q = new Query(mCollectionPath, new ArrayList<>(mFilterFields), new ArrayList<>(mFilterValues), mOrderFields);
        q.mFilterFields.add(field);
        q.mFilterValues.add(LocalDocuments.get().normalizeValue(value));
        return q;
    }

    public Query orderBy(String field) {
        Query q = new Query(mCollectionPath, mFilterFields, mFilterValues, new ArrayList<>(mOrderFields));
        q.mOrderFields.add(field);
        return q;
    }

    /**
     * Any mix of filters and orderings runs here. Firestore fails a query that pairs an equality
     * filter with ordering on a different field unless a composite index exists.
     */
    public Task<QuerySnapshot> get() {
        Map<List<String>, Map<String, Object>> documents = LocalDocuments.get().collection(mCollectionPath);
        List<DocumentSnapshot> kept = new ArrayList<>();
        for (Map.Entry<List<String>, Map<String, Object>> e : documents.entrySet()) {
            if (matches(e.getValue())) {
                kept.add(new DocumentSnapshot(new DocumentReference(e.getKey()), e.getValue()));
            }
        }
        if (!mOrderFields.isEmpty()) {
            Collections.sort(kept, new Comparator<DocumentSnapshot>() {
                @Override
                public int compare(DocumentSnapshot a, DocumentSnapshot b) {
                    for (String field : mOrderFields) {
                        int c = LocalDocuments.compare(LocalDocuments.field(a.getData(), field),
                                LocalDocuments.field(b.getData(), field));
                        if (c != 0) {
                            return c;
                        }
                    }
                    return a.getId().compareTo(b.getId());
                }
            });
        }
        return MainThread.succeed(new QuerySnapshot(kept));
    }

    private boolean matches(Map<String, Object> data) {
        for (int i = 0; i < mFilterFields.size(); i++) {
            Object value = LocalDocuments.field(data, mFilterFields.get(i));
            if (value == LocalDocuments.MISSING || !LocalDocuments.equal(value, mFilterValues.get(i))) {
                return false;
            }
        }
        for (String field : mOrderFields) {
            // Ordering by a field leaves out the documents without it.
            if (LocalDocuments.field(data, field) == LocalDocuments.MISSING) {
                return false;
            }
        }
        return true;
    }
}
