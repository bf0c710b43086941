// Stand-in helper for the app's HTTP API server: reads and writes the back end's data through the
// Firebase stand-ins (Realtime Database and Firestore) from the server's worker threads.
// Writes apply at once. A read is delivered on the Android main looper (as Firebase does), so the
// worker thread waits for it: the main looper must be running (under Robolectric, the test idles it).
package standin.api;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

final class BackendData {

    /** How long a worker thread waits for a read before the request fails. */
    static final long WAIT_SECONDS = 20;

    /** A read that did not complete; the server answers 503. */
    static final class Unavailable extends Exception {
        Unavailable(String message, Throwable cause) {
            super(message, cause);
        }
    }

    private BackendData() {
    }

    static DatabaseReference ref(String path) {
        return FirebaseDatabase.getInstance().getReference().child(path);
    }

    /** The value at a Realtime Database path: Map, List, String, Long, Double, Boolean or null. */
    static Object read(String path) throws Unavailable {
        return read(ref(path));
    }

    static Object read(Query query) throws Unavailable {
        final CountDownLatch done = new CountDownLatch(1);
        final Object[] value = new Object[1];
        final DatabaseError[] error = new DatabaseError[1];
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
                done.countDown();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                error[0] = databaseError;
                done.countDown();
            }
        });
        try {
            if (!done.await(WAIT_SECONDS, TimeUnit.SECONDS)) {
                throw new Unavailable("No answer from the database for " + query.getRef(), null);
            }
        } catch (InterruptedException e) {
            throw new Unavailable("Interrupted", e);
        }
        if (error[0] != null) {
            throw new Unavailable("Database read failed: " + error[0].getMessage(), null);
        }
        return value[0];
    }

    /** The children of a node in key order, whether the node reads as a list or as a map. */
    static List<Object> children(Object node) {
        List<Object> out = new ArrayList<>();
        if (node instanceof List) {
            for (Object item : (List<?>) node) {
                if (item != null) {
                    out.add(item);
                }
            }
        } else if (node instanceof Map) {
            out.addAll(((Map<?, ?>) node).values());
        }
        return out;
    }

    /** The documents of a Firestore collection, each as a copy of its fields keyed by document id. */
    static Map<String, Map<String, Object>> documents(String collectionPath) throws Unavailable {
        return documents(FirebaseFirestore.getInstance().collection(collectionPath));
    }

    static Map<String, Map<String, Object>> documents(CollectionReference collection) throws Unavailable {
        Task<QuerySnapshot> task = collection.get();
        QuerySnapshot snapshot;
        try {
            snapshot = Tasks.await(task, WAIT_SECONDS, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            throw new Unavailable("Firestore read failed for " + collection.getPath(), e);
        } catch (InterruptedException e) {
            throw new Unavailable("Interrupted", e);
        } catch (TimeoutException e) {
            throw new Unavailable("No answer from Firestore for " + collection.getPath(), e);
        }
        Map<String, Map<String, Object>> out = new LinkedHashMap<>();
        for (DocumentSnapshot document : snapshot.getDocuments()) {
            out.put(document.getId(), document.getData());
        }
        return out;
    }
}
