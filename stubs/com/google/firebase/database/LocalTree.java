// Stand-in for the Firebase Realtime Database back end: one in-memory JSON tree per process, started from
// JSON content (class-path resource /firebase/database.json, or the file named by the system property
// firebase.database.json), with the listeners registered on it. Listener calls run on the main thread.
package com.google.firebase.database;

import android.util.Log;

import com.google.firebase.internal.BeanMapper;
import com.google.firebase.internal.MainThread;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class LocalTree {

    static final String CONTENT_PROPERTY = "firebase.database.json";
    static final String CONTENT_RESOURCE = "/firebase/database.json";
    private static final String TAG = "FirebaseDatabase";
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

    private static LocalTree sInstance;

    final BeanMapper mapper = new BeanMapper(Exclude.class, IgnoreExtraProperties.class, new BeanMapper.Errors() {
        @Override
        public RuntimeException error(String message) {
            return new DatabaseException(message);
        }
    });

    /** The tree: null, String, Boolean, Long, Double or a Map of non-empty children. Never changed in place. */
    private Object mRoot;
    private final List<Registration> mRegistrations = new ArrayList<>();
    private final Random mRandom = new Random();
    private long mLastPushTime;
    private final int[] mLastRandom = new int[12];

    static synchronized LocalTree get() {
        if (sInstance == null) {
            LocalTree tree = new LocalTree();
            tree.mRoot = tree.toTree(readContent());
            sInstance = tree;
        }
        return sInstance;
    }

    /** Drops every write and listener; the next use starts again from the starting content. */
    static synchronized void reset() {
        if (sInstance != null) {
            synchronized (sInstance) {
                for (Registration r : sInstance.mRegistrations) {
                    r.active = false;
                }
            }
        }
        sInstance = null;
    }

    // ---------------------------------------------------------------- content

    private static Object readContent() {
        String file = System.getProperty(CONTENT_PROPERTY);
        InputStream in = null;
        try {
            if (file != null && file.length() > 0) {
                in = new FileInputStream(file);
            } else {
                in = LocalTree.class.getResourceAsStream(CONTENT_RESOURCE);
                if (in == null) {
                    Log.w(TAG, "No " + CONTENT_RESOURCE + " on the class path; the database starts empty");
                    return null;
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return fromJson(new JSONTokener(com.google.firebase.internal.ContentUrls.follow(out.toString("UTF-8"))).nextValue());
        } catch (IOException | JSONException e) {
            throw new DatabaseException("Could not read the database content " + (file != null ? file : CONTENT_RESOURCE), e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static Object fromJson(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            JSONObject o = (JSONObject) json;
            Map<String, Object> map = new LinkedHashMap<>();
            Iterator<String> keys = o.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, fromJson(o.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray a = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) {
                list.add(fromJson(a.get(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }

    // ---------------------------------------------------------------- paths and values

    static List<String> parsePath(String path) {
        List<String> out = new ArrayList<>();
        if (path == null) {
            throw new NullPointerException("Can't pass null for argument 'pathString' in child()");
        }
        for (String segment : path.split("/")) {
            if (segment.length() > 0) {
                checkKey(segment, path);
                out.add(segment);
            }
        }
        return out;
    }

    static void checkKey(String key, String path) {
        for (int i = 0; i < key.length(); i++) {
            char c = key.charAt(i);
            if (c == '.' || c == '#' || c == '$' || c == '[' || c == ']' || c < 32 || c == 127) {
                throw new DatabaseException("Invalid Firebase Database path: " + path
                        + ". Firebase Database paths must not contain '.', '#', '$', '[', or ']'");
            }
        }
    }

    static List<String> append(List<String> base, List<String> more) {
        List<String> out = new ArrayList<>(base);
        out.addAll(more);
        return out;
    }

    /** A Java value (beans, maps, lists, numbers, ServerValue placeholders) in tree form. */
    Object normalize(Object value) {
        return toTree(mapper.serialize(value));
    }

    private Object toTree(Object p) {
        if (p == null || p instanceof String || p instanceof Boolean) {
            return p;
        }
        if (p instanceof Double || p instanceof Float) {
            double d = ((Number) p).doubleValue();
            if (Double.isNaN(d) || Double.isInfinite(d)) {
                throw new DatabaseException("Invalid number: " + d);
            }
            if (d == Math.rint(d) && Math.abs(d) < 9.007199254740992E15) {
                return (long) d;
            }
            return d;
        }
        if (p instanceof Number) {
            return ((Number) p).longValue();
        }
        if (p instanceof Map) {
            Map<?, ?> in = (Map<?, ?>) p;
            if (in.size() == 1 && "timestamp".equals(in.get(".sv"))) {
                // The server-timestamp placeholder takes this process's clock here, while Firebase
                // fills in the server's time when the write reaches it.
                return System.currentTimeMillis();
            }
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : in.entrySet()) {
                String key = String.valueOf(e.getKey());
                if (key.length() == 0 || key.indexOf('/') >= 0) {
                    throw new DatabaseException("Invalid key: " + key + ". Keys must not contain '/', '.', '#', '$', '[', or ']'");
                }
                checkKey(key, key);
                Object child = toTree(e.getValue());
                if (child != null) {
                    out.put(key, child);
                }
            }
            return out.isEmpty() ? null : out;
        }
        if (p instanceof List) {
            Map<String, Object> out = new LinkedHashMap<>();
            List<?> in = (List<?>) p;
            for (int i = 0; i < in.size(); i++) {
                Object child = toTree(in.get(i));
                if (child != null) {
                    out.put(String.valueOf(i), child);
                }
            }
            return out.isEmpty() ? null : out;
        }
        throw new DatabaseException("Failed to parse node with class " + p.getClass());
    }

    /** Tree form to what DataSnapshot.getValue() gives: Map, or List for integer keys, and leaves. */
    static Object toPlain(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<?, ?> map = (Map<?, ?>) node;
        int max = -1;
        boolean listLike = true;
        for (Object k : map.keySet()) {
            Integer i = intKey((String) k);
            if (i == null || i < 0) {
                listLike = false;
                break;
            }
            max = Math.max(max, i);
        }
        if (listLike && max + 1 <= 2 * map.size()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++) {
                list.add(toPlain(map.get(String.valueOf(i))));
            }
            return list;
        }
        Map<String, Object> out = new LinkedHashMap<>();
        for (String key : sortedKeys(map)) {
            out.put(key, toPlain(map.get(key)));
        }
        return out;
    }

    // ---------------------------------------------------------------- ordering

    static Integer intKey(String key) {
        if (key.length() == 0 || key.length() > 11) {
            return null;
        }
        if (!key.equals("0") && !key.matches("-?[1-9][0-9]*")) {
            return null;
        }
        long l = Long.parseLong(key);
        return l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE ? (int) l : null;
    }

    static int compareKeys(String a, String b) {
        Integer ia = intKey(a);
        Integer ib = intKey(b);
        if (ia != null && ib != null) {
            return ia.compareTo(ib);
        }
        if (ia != null) {
            return -1;
        }
        if (ib != null) {
            return 1;
        }
        return a.compareTo(b);
    }

    static List<String> sortedKeys(Map<?, ?> map) {
        List<String> keys = new ArrayList<>();
        for (Object k : map.keySet()) {
            keys.add((String) k);
        }
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return compareKeys(a, b);
            }
        });
        return keys;
    }

    private static int rank(Object v) {
        if (v == null) {
            return 0;
        }
        if (v instanceof Boolean) {
            return ((Boolean) v) ? 2 : 1;
        }
        if (v instanceof Number) {
            return 3;
        }
        if (v instanceof String) {
            return 4;
        }
        return 5;
    }

    static int compareValues(Object a, Object b) {
        int ra = rank(a);
        int rb = rank(b);
        if (ra != rb) {
            return ra < rb ? -1 : 1;
        }
        if (ra == 3) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (ra == 4) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    // ---------------------------------------------------------------- reads and writes

    synchronized Object read(List<String> path) {
        // This stub applies no security rules, so any path can be read or written, unlike
        // Firebase, which checks every read and write against the database rules.
        Object node = mRoot;
        for (String segment : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(segment);
        }
        return node;
    }

    /** Applies each write (path -> tree value) in order, then tells the listeners. */
    synchronized void write(LinkedHashMap<List<String>, Object> writes) {
        for (Map.Entry<List<String>, Object> w : writes.entrySet()) {
            mRoot = with(mRoot, w.getKey(), 0, w.getValue());
        }
        raiseEvents();
    }

    synchronized void write(List<String> path, Object treeValue) {
        LinkedHashMap<List<String>, Object> writes = new LinkedHashMap<>();
        writes.put(path, treeValue);
        write(writes);
    }

    private static Object with(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        Map<String, Object> copy = new LinkedHashMap<>();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
                copy.put((String) e.getKey(), e.getValue());
            }
        }
        String key = path.get(index);
        Object child = with(copy.get(key), path, index + 1, value);
        if (child == null) {
            copy.remove(key);
        } else {
            copy.put(key, child);
        }
        return copy.isEmpty() ? null : copy;
    }

    synchronized String pushId() {
        long now = Math.max(System.currentTimeMillis(), mLastPushTime);
        boolean sameTime = now == mLastPushTime;
        mLastPushTime = now;
        char[] id = new char[20];
        long t = now;
        for (int i = 7; i >= 0; i--) {
            id[i] = PUSH_CHARS.charAt((int) (t % 64));
            t /= 64;
        }
        if (!sameTime) {
            for (int i = 0; i < 12; i++) {
                mLastRandom[i] = mRandom.nextInt(64);
            }
        } else {
            int i = 11;
            while (i >= 0 && mLastRandom[i] == 63) {
                mLastRandom[i] = 0;
                i--;
            }
            if (i >= 0) {
                mLastRandom[i]++;
            }
        }
        for (int i = 0; i < 12; i++) {
            id[8 + i] = PUSH_CHARS.charAt(mLastRandom[i]);
        }
        return new String(id);
    }

    // ---------------------------------------------------------------- queries

    /** The data a query sees: the node itself, or for a query with parameters its children in query order. */
    synchronized Object evaluate(Query q) {
        Object node = read(q.mPath);
        if (!q.hasParams()) {
            return node;
        }
        if (!(node instanceof Map)) {
            return null;
        }
        List<Map.Entry<String, Object>> entries = new ArrayList<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
            entries.add(new java.util.AbstractMap.SimpleEntry<>((String) e.getKey(), e.getValue()));
        }
        Collections.sort(entries, new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                if (q.mOrderBy != Query.ORDER_KEY && q.mOrderBy != Query.ORDER_NONE) {
                    int c = compareValues(orderValue(q, a), orderValue(q, b));
                    if (c != 0) {
                        return c;
                    }
                }
                return compareKeys(a.getKey(), b.getKey());
            }
        });
        List<Map.Entry<String, Object>> kept = new ArrayList<>();
        for (Map.Entry<String, Object> e : entries) {
            if (q.mHasStart && compareBound(q, e, q.mStart) < 0) {
                continue;
            }
            if (q.mHasEnd && compareBound(q, e, q.mEnd) > 0) {
                continue;
            }
            kept.add(e);
        }
        if (q.mLimit > 0 && kept.size() > q.mLimit) {
            kept = q.mLimitFromLast ? kept.subList(kept.size() - q.mLimit, kept.size()) : kept.subList(0, q.mLimit);
        }
        if (kept.isEmpty()) {
            return null;
        }
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : kept) {
            out.put(e.getKey(), e.getValue());
        }
        return out;
    }

    private static Object orderValue(Query q, Map.Entry<String, Object> e) {
        if (q.mOrderBy == Query.ORDER_VALUE) {
            return e.getValue();
        }
        Object node = e.getValue();
        for (String segment : q.mOrderChild) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        }
        return node;
    }

    private static int compareBound(Query q, Map.Entry<String, Object> e, Object bound) {
        if (q.mOrderBy == Query.ORDER_KEY || q.mOrderBy == Query.ORDER_NONE) {
            String b = bound instanceof Double && ((Double) bound) == Math.rint((Double) bound)
                    ? String.valueOf(((Double) bound).longValue()) : String.valueOf(bound);
            return compareKeys(e.getKey(), b);
        }
        return compareValues(orderValue(q, e), bound);
    }

    // ---------------------------------------------------------------- listeners

    static final class Registration {
        final Query query;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        volatile boolean active = true;
        Object last;

        Registration(Query query, ValueEventListener valueListener, ChildEventListener childListener) {
            this.query = query;
            this.valueListener = valueListener;
            this.childListener = childListener;
        }
    }

    synchronized void addValueListener(Query q, ValueEventListener listener) {
        Registration r = new Registration(q, listener, null);
        mRegistrations.add(r);
        r.last = evaluate(q);
        deliverValue(r, r.last);
    }

    synchronized void addSingleValueListener(Query q, ValueEventListener listener) {
        Registration r = new Registration(q, listener, null);
        deliverValue(r, evaluate(q));
    }

    synchronized void addChildListener(Query q, ChildEventListener listener) {
        Registration r = new Registration(q, null, listener);
        mRegistrations.add(r);
        r.last = evaluate(q);
        deliverChildren(r, null, r.last);
    }

    synchronized void removeListener(List<String> path, Object listener) {
        Iterator<Registration> it = mRegistrations.iterator();
        while (it.hasNext()) {
            Registration r = it.next();
            // Registrations match on listener and path only, so this removes the listener from
            // every query at this path, while Firebase removes it only from the query it is called
            // on.
            if ((r.valueListener == listener || r.childListener == listener) && r.query.mPath.equals(path)) {
                r.active = false;
                it.remove();
            }
        }
    }

    /**
     * Events here come only from writes made in this process, because there is no server and there
     * are no other clients whose changes could arrive.
     */
    private void raiseEvents() {
        for (Registration r : new ArrayList<>(mRegistrations)) {
            Object now = evaluate(r.query);
            if (now == null ? r.last == null : now.equals(r.last)) {
                continue;
            }
            Object before = r.last;
            r.last = now;
            if (r.valueListener != null) {
                deliverValue(r, now);
            } else {
                deliverChildren(r, before, now);
            }
        }
    }

    private void deliverValue(final Registration r, final Object value) {
        final DataSnapshot snapshot = new DataSnapshot(r.query.getRef(), value, r.query.hasParams());
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                if (r.active) {
                    r.valueListener.onDataChange(snapshot);
                }
            }
        });
    }

    /**
     * This stub never raises onChildMoved when a child's place in the query order changes, and it
     * never raises onCancelled, while Firebase raises both.
     */
    private void deliverChildren(final Registration r, Object before, Object after) {
        final Map<String, Object> oldChildren = children(before, r.query.hasParams());
        final Map<String, Object> newChildren = children(after, r.query.hasParams());
        final DatabaseReference ref = r.query.getRef();
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                for (Map.Entry<String, Object> e : oldChildren.entrySet()) {
                    if (r.active && !newChildren.containsKey(e.getKey())) {
                        r.childListener.onChildRemoved(new DataSnapshot(ref.child(e.getKey()), e.getValue(), false));
                    }
                }
                String previous = null;
                for (Map.Entry<String, Object> e : newChildren.entrySet()) {
                    if (!r.active) {
                        return;
                    }
                    DataSnapshot snapshot = new DataSnapshot(ref.child(e.getKey()), e.getValue(), false);
                    if (!oldChildren.containsKey(e.getKey())) {
                        r.childListener.onChildAdded(snapshot, previous);
                    } else if (!e.getValue().equals(oldChildren.get(e.getKey()))) {
                        r.childListener.onChildChanged(snapshot, previous);
                    }
                    previous = e.getKey();
                }
            }
        });
    }

    private static Map<String, Object> children(Object node, boolean ordered) {
        Map<String, Object> out = new LinkedHashMap<>();
        if (node instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) node;
            if (ordered) {
                for (Map.Entry<?, ?> e : map.entrySet()) {
                    out.put((String) e.getKey(), e.getValue());
                }
            } else {
                for (String key : sortedKeys(map)) {
                    out.put(key, map.get(key));
                }
            }
        }
        return out;
    }
}
