// Stand-in for the Firebase Realtime Database MutableData: the value a transaction handler reads and replaces.
package com.google.firebase.database;

public class MutableData {

    Object mValue;

    MutableData(Object treeValue) {
        mValue = treeValue;
    }

    public Object getValue() {
        return LocalTree.toPlain(mValue);
    }

    public <T> T getValue(Class<T> valueType) {
        return LocalTree.get().mapper.deserialize(getValue(), valueType);
    }

    public void setValue(Object value) {
        mValue = LocalTree.get().normalize(value);
    }
}
