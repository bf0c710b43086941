// Stand-in for the Firebase Realtime Database Query: a location plus ordering, range and limit, read
// through value, single-value and child listeners (called on the main thread).
package com.google.firebase.database;

import java.util.Collections;
import java.util.List;

public class Query {

    static final int ORDER_NONE = 0;
    static final int ORDER_KEY = 1;
    static final int ORDER_VALUE = 2;
    static final int ORDER_CHILD = 3;

    final List<String> mPath;
    int mOrderBy = ORDER_NONE;
    List<String> mOrderChild = Collections.emptyList();
    boolean mHasStart;
    Object mStart;
    boolean mHasEnd;
    Object mEnd;
    int mLimit;
    boolean mLimitFromLast;

    Query(List<String> path) {
        mPath = path;
    }

    private Query copy() {
        Query q = new Query(mPath);
        q.mOrderBy = mOrderBy;
        q.mOrderChild = mOrderChild;
        q.mHasStart = mHasStart;
        q.mStart = mStart;
        q.mHasEnd = mHasEnd;
        q.mEnd = mEnd;
        q.mLimit = mLimit;
        q.mLimitFromLast = mLimitFromLast;
        return q;
    }

    boolean hasParams() {
        return mOrderBy != ORDER_NONE || mHasStart || mHasEnd || mLimit > 0;
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(mPath);
    }

    /**
     * keepSynced is ignored in this stub, unlike Firebase, which keeps this location synced and
     * cached even when no listener is attached.
     */
    public void keepSynced(boolean keepSynced) {
        // Everything is held in memory already.
    }

    // ---------------------------------------------------------------- ordering

    public Query orderByChild(String path) {
        if (path == null) {
            throw new NullPointerException("Key can't be null");
        }
        Query q = copy();
        // Any earlier orderBy call is silently replaced here, unlike Firebase, which throws
        // IllegalArgumentException when two orderBy calls are combined on one query.
        q.mOrderBy = ORDER_CHILD;
        q.mOrderChild = LocalTree.parsePath(path);
        return q;
    }

    public Query orderByKey() {
        Query q = copy();
        q.mOrderBy = ORDER_KEY;
        return q;
    }

    public Query orderByValue() {
        Query q = copy();
        q.mOrderBy = ORDER_VALUE;
        return q;
    }

    // ---------------------------------------------------------------- ranges

    public Query startAt(String value) {
        return start(value);
    }

    public Query startAt(double value) {
        return start(value);
    }

    public Query startAt(boolean value) {
        return start(value);
    }

    public Query endAt(String value) {
        return end(value);
    }

    public Query endAt(double value) {
        return end(value);
    }

    public Query endAt(boolean value) {
        return end(value);
    }

    public Query equalTo(String value) {
        return start(value).end(value);
    }

    public Query equalTo(double value) {
        return start(value).end(value);
    }

    public Query equalTo(boolean value) {
        return start(value).end(value);
    }

    private Query start(Object value) {
        if (mHasStart) {
            throw new IllegalArgumentException("Can't call startAt() or equalTo() multiple times");
        }
        Query q = copy();
        q.mHasStart = true;
        q.mStart = value;
        return q;
    }

    private Query end(Object value) {
        if (mHasEnd) {
            throw new IllegalArgumentException("Can't call endAt() or equalTo() multiple times");
        }
        Query q = copy();
        q.mHasEnd = true;
        q.mEnd = value;
        return q;
    }

    // ---------------------------------------------------------------- limits

    public Query limitToFirst(int limit) {
        return limit(limit, false);
    }

    public Query limitToLast(int limit) {
        return limit(limit, true);
    }

    private Query limit(int limit, boolean fromLast) {
        if (limit <= 0) {
            throw new IllegalArgumentException("Limit must be a positive integer!");
        }
        if (mLimit > 0) {
            throw new IllegalArgumentException("Can't call limitToLast on query with previously set limit!");
        }
        Query q = copy();
        q.mLimit = limit;
        q.mLimitFromLast = fromLast;
        return q;
    }

    // ---------------------------------------------------------------- listeners

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        LocalTree.get().addValueListener(this, listener);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        LocalTree.get().addSingleValueListener(this, listener);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        LocalTree.get().addChildListener(this, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        LocalTree.get().removeListener(mPath, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        LocalTree.get().removeListener(mPath, listener);
    }
}
