// Stand-in for the Firebase Realtime Database DataSnapshot: an unchanging copy of the data at a location
// (or of a query's result, children in query order), mapped to model classes on request.
package com.google.firebase.database;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final DatabaseReference mRef;
    private final Object mNode;
    private final boolean mOrdered;

    DataSnapshot(DatabaseReference ref, Object node, boolean ordered) {
        mRef = ref;
        mNode = node;
        mOrdered = ordered;
    }

    public String getKey() {
        return mRef.getKey();
    }

    public DatabaseReference getRef() {
        return mRef;
    }

    public boolean exists() {
        return mNode != null;
    }

    public Object getValue() {
        return LocalTree.toPlain(mNode);
    }

    public <T> T getValue(Class<T> valueType) {
        return LocalTree.get().mapper.deserialize(getValue(), valueType);
    }

    public <T> T getValue(GenericTypeIndicator<T> t) {
        Type superType = t.getClass().getGenericSuperclass();
        if (!(superType instanceof ParameterizedType)) {
            throw new DatabaseException("Not a direct subclass of GenericTypeIndicator: " + superType);
        }
        return LocalTree.get().mapper.deserialize(getValue(), ((ParameterizedType) superType).getActualTypeArguments()[0]);
    }

    public DataSnapshot child(String path) {
        List<String> segments = LocalTree.parsePath(path);
        Object node = mNode;
        for (String segment : segments) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        }
        return new DataSnapshot(mRef.child(path), node, false);
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public boolean hasChildren() {
        return mNode instanceof Map && !((Map<?, ?>) mNode).isEmpty();
    }

    public long getChildrenCount() {
        return mNode instanceof Map ? ((Map<?, ?>) mNode).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (mNode instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) mNode;
            Iterable<?> keys = mOrdered ? map.keySet() : LocalTree.sortedKeys(map);
            for (Object key : keys) {
                children.add(new DataSnapshot(mRef.child((String) key), map.get(key), false));
            }
        }
        return children;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + getValue() + " }";
    }
}
