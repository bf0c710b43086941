// Stand-in for the Firebase Realtime Database DatabaseReference: child paths, push ids, writes with
// completion listeners, transactions. Writes apply at once; listeners and completions run on the main thread.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.firebase.internal.MainThread;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(List<String> path) {
        super(path);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(LocalTree.append(mPath, LocalTree.parsePath(pathString)));
    }

    public DatabaseReference push() {
        return child(LocalTree.get().pushId());
    }

    public String getKey() {
        return mPath.isEmpty() ? null : mPath.get(mPath.size() - 1);
    }

    // ---------------------------------------------------------------- writes

    public Task<Void> setValue(Object value) {
        return set(value, null);
    }

    /**
     * This stub ignores the priority argument, unlike Firebase, which stores the priority with the
     * value.
     */
    public Task<Void> setValue(Object value, Object priority) {
        return set(value, null);
    }

    public void setValue(Object value, CompletionListener listener) {
        set(value, listener);
    }

    public Task<Void> removeValue() {
        return set(null, null);
    }

    public void removeValue(CompletionListener listener) {
        set(null, listener);
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        return update(update, null);
    }

    public void updateChildren(Map<String, Object> update, CompletionListener listener) {
        update(update, listener);
    }

    private Task<Void> set(Object value, CompletionListener listener) {
        LocalTree tree = LocalTree.get();
        tree.write(mPath, tree.normalize(value));
        return completed(listener);
    }

    private Task<Void> update(Map<String, Object> update, CompletionListener listener) {
        if (update == null) {
            throw new NullPointerException("Can't pass null for argument 'update' in updateChildren()");
        }
        LocalTree tree = LocalTree.get();
        // This stub does not check whether update keys name overlapping paths, while Firebase
        // rejects such an update with an exception.
        LinkedHashMap<List<String>, Object> writes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            writes.put(LocalTree.append(mPath, LocalTree.parsePath(e.getKey())), tree.normalize(e.getValue()));
        }
        tree.write(writes);
        return completed(listener);
    }

    private Task<Void> completed(final CompletionListener listener) {
        if (listener != null) {
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(null, DatabaseReference.this);
                }
            });
        }
        // The write is already in memory, so this Task has already succeeded, while Firebase
        // completes it only when the server confirms the write.
        return MainThread.succeed(null);
    }

    // ---------------------------------------------------------------- transactions

    /** Runs the handler on the main thread against the current value and writes its result when it succeeds. */
    public void runTransaction(final Transaction.Handler handler) {
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                final LocalTree tree = LocalTree.get();
                final Object current = tree.read(mPath);
                Transaction.Result result;
                try {
                    result = handler.doTransaction(new MutableData(current));
                } catch (RuntimeException e) {
                    handler.onComplete(DatabaseError.fromException(e), false, null);
                    return;
                }
                final boolean committed = result != null && result.isSuccess();
                if (committed) {
                    tree.write(mPath, result.mValue);
                }
                final Object value = committed ? tree.read(mPath) : current;
                MainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onComplete(null, committed, new DataSnapshot(DatabaseReference.this, value, false));
                    }
                });
            }
        });
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DatabaseReference && ((DatabaseReference) o).mPath.equals(mPath);
    }

    @Override
    public int hashCode() {
        return mPath.hashCode();
    }

    @Override
    public String toString() {
        // This stub gives only the slash-separated path, while Firebase gives the reference's full
        // database URL.
        StringBuilder sb = new StringBuilder("/");
        for (int i = 0; i < mPath.size(); i++) {
            sb.append(i > 0 ? "/" : "").append(mPath.get(i));
        }
        return sb.toString();
    }
}
