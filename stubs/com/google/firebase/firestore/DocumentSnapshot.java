// Stand-in for Firestore's DocumentSnapshot: a copy of one document's fields, mapped to model classes on request.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {

    private final DocumentReference mRef;
    private final Map<String, Object> mData;

    DocumentSnapshot(DocumentReference ref, Map<String, Object> data) {
        mRef = ref;
        mData = data;
    }

    public String getId() {
        return mRef.getId();
    }

    public boolean exists() {
        return mData != null;
    }

    /** The fields, or null when the document does not exist. */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getData() {
        return mData == null ? null : (Map<String, Object>) LocalDocuments.copy(mData);
    }

    public <T> T toObject(Class<T> valueType) {
        if (mData == null) {
            return null;
        }
        return LocalDocuments.get().mapper.deserialize(getData(), valueType);
    }

    @Override
    public String toString() {
        return "DocumentSnapshot{key=" + mRef.getPath() + ", data=" + mData + "}";
    }
}
