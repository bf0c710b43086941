// Stand-in for the Firestore back end: in-memory documents per process, started from JSON content
// (class-path resource /firebase/firestore.json, or the file named by the system property
// firebase.firestore.json). The file is one object: document path -> fields; a field
// {"__ref": "collection/doc/..."} is a document reference.
package com.google.firebase.firestore;

import android.util.Log;

import com.google.firebase.internal.BeanMapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

final class LocalDocuments {

    static final String CONTENT_PROPERTY = "firebase.firestore.json";
    static final String CONTENT_RESOURCE = "/firebase/firestore.json";
    static final String REF_KEY = "__ref";
    private static final String TAG = "FirebaseFirestore";
    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private static LocalDocuments sInstance;

    /**
     * Only DocumentReference passes through as itself. Firestore also stores Date, Timestamp,
     * GeoPoint and Blob values as their own types, but here those are mapped like beans through
     * their getters.
     */
    final BeanMapper mapper = new BeanMapper(Exclude.class, IgnoreExtraProperties.class, new BeanMapper.Errors() {
        @Override
        public RuntimeException error(String message) {
            return new RuntimeException(message);
        }
    }, DocumentReference.class);

    /** document path -> fields (Long, Double, String, Boolean, null, Map, List, DocumentReference). */
    private final Map<String, Map<String, Object>> mDocuments = new TreeMap<>();
    private final Random mRandom = new Random();

    static synchronized LocalDocuments get() {
        if (sInstance == null) {
            LocalDocuments store = new LocalDocuments();
            store.load();
            sInstance = store;
        }
        return sInstance;
    }

    static synchronized void reset() {
        sInstance = null;
    }

    // ---------------------------------------------------------------- content

    @SuppressWarnings("unchecked")
    private void load() {
        String file = System.getProperty(CONTENT_PROPERTY);
        InputStream in = null;
        try {
            if (file != null && file.length() > 0) {
                in = new FileInputStream(file);
            } else {
                in = LocalDocuments.class.getResourceAsStream(CONTENT_RESOURCE);
                if (in == null) {
                    Log.w(TAG, "No " + CONTENT_RESOURCE + " on the class path; Firestore starts empty");
                    return;
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            JSONObject json = new JSONObject(new JSONTokener(com.google.firebase.internal.ContentUrls.follow(out.toString("UTF-8"))));
            Iterator<String> paths = json.keys();
            while (paths.hasNext()) {
                String path = paths.next();
                List<String> segments = segments(path);
                if (segments.size() % 2 != 0) {
                    throw new IllegalArgumentException("Not a document path in the Firestore content: " + path);
                }
                mDocuments.put(join(segments), (Map<String, Object>) fromJson(json.get(path)));
            }
        } catch (IOException | JSONException e) {
            throw new RuntimeException("Could not read the Firestore content " + (file != null ? file : CONTENT_RESOURCE), e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private Object fromJson(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            JSONObject o = (JSONObject) json;
            if (o.length() == 1 && o.has(REF_KEY)) {
                return new DocumentReference(segments(o.getString(REF_KEY)));
            }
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
        if (json == JSONObject.NULL) {
            return null;
        }
        return normalizeValue(json);
    }

    // ---------------------------------------------------------------- paths and values

    static List<String> segments(String path) {
        if (path == null) {
            throw new NullPointerException("Provided path must not be null.");
        }
        if (path.contains("//")) {
            throw new IllegalArgumentException("Invalid path (" + path + "). Paths must not contain // in them.");
        }
        List<String> out = new ArrayList<>();
        for (String s : path.split("/")) {
            if (s.length() > 0) {
                out.add(s);
            }
        }
        return out;
    }

    static List<String> append(List<String> base, String path) {
        List<String> out = new ArrayList<>(base);
        out.addAll(segments(path));
        return out;
    }

    static String join(List<String> segments) {
        StringBuilder sb = new StringBuilder();
        for (String s : segments) {
            if (sb.length() > 0) {
                sb.append('/');
            }
            sb.append(s);
        }
        return sb.toString();
    }

    /** A Java value or bean in stored form: Long, Double, String, Boolean, null, Map, List, DocumentReference. */
    Object normalizeValue(Object value) {
        Object plain = mapper.serialize(value);
        if (plain instanceof Integer || plain instanceof Short || plain instanceof Byte) {
            return ((Number) plain).longValue();
        }
        if (plain instanceof Float) {
            return ((Float) plain).doubleValue();
        }
        if (plain instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) plain).entrySet()) {
                out.put((String) e.getKey(), normalizeValue(e.getValue()));
            }
            return out;
        }
        if (plain instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object item : (List<?>) plain) {
                out.add(normalizeValue(item));
            }
            return out;
        }
        return plain;
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> normalizeDocument(Object data) {
        Object normalized = normalizeValue(data);
        if (!(normalized instanceof Map)) {
            throw new IllegalArgumentException("Invalid data. Data must be a Map<String, Object> or a suitable POJO object");
        }
        return (Map<String, Object>) normalized;
    }

    static Object copy(Object value) {
        if (value instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                out.put((String) e.getKey(), copy(e.getValue()));
            }
            return out;
        }
        if (value instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object item : (List<?>) value) {
                out.add(copy(item));
            }
            return out;
        }
        return value;
    }

    /** The value at a dotted field path ("category.12"), or null. */
    static Object field(Map<String, Object> data, String fieldPath) {
        Object node = data;
        for (String part : fieldPath.split("\\.")) {
            if (!(node instanceof Map) || !((Map<?, ?>) node).containsKey(part)) {
                return MISSING;
            }
            node = ((Map<?, ?>) node).get(part);
        }
        return node;
    }

    static final Object MISSING = new Object();

    // ---------------------------------------------------------------- documents

    synchronized Map<String, Object> read(List<String> docPath) {
        Map<String, Object> data = mDocuments.get(join(docPath));
        return data == null ? null : (Map<String, Object>) copy(data);
    }

    synchronized void set(List<String> docPath, Map<String, Object> data) {
        mDocuments.put(join(docPath), data);
    }

    synchronized void delete(List<String> docPath) {
        mDocuments.remove(join(docPath));
    }

    synchronized String newId() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            sb.append(ID_CHARS.charAt(mRandom.nextInt(ID_CHARS.length())));
        }
        return sb.toString();
    }

    /** The documents directly in a collection, by document id: path -> fields (copies). */
    synchronized Map<List<String>, Map<String, Object>> collection(List<String> collectionPath) {
        Map<List<String>, Map<String, Object>> out = new LinkedHashMap<>();
        String prefix = join(collectionPath) + "/";
        TreeMap<String, String> byId = new TreeMap<>();
        for (String path : mDocuments.keySet()) {
            if (path.startsWith(prefix) && path.indexOf('/', prefix.length()) < 0) {
                byId.put(path.substring(prefix.length()), path);
            }
        }
        for (String path : byId.values()) {
            out.put(segments(path), (Map<String, Object>) copy(mDocuments.get(path)));
        }
        return out;
    }

    // ---------------------------------------------------------------- comparing values

    private static int rank(Object v) {
        // Ranks 3, 5 and 7 are left free where Firestore orders timestamps, byte arrays and geo
        // points. Here any type not listed, maps included, takes rank 9.
        if (v == null) {
            return 0;
        }
        if (v instanceof Boolean) {
            return 1;
        }
        if (v instanceof Number) {
            return 2;
        }
        if (v instanceof String) {
            return 4;
        }
        if (v instanceof DocumentReference) {
            return 6;
        }
        if (v instanceof List) {
            return 8;
        }
        return 9;
    }

    static int compare(Object a, Object b) {
        int ra = rank(a);
        int rb = rank(b);
        if (ra != rb) {
            return ra < rb ? -1 : 1;
        }
        switch (ra) {
            case 1:
                return ((Boolean) a).compareTo((Boolean) b);
            case 2:
                // Double.compare places NaN above every other number, whereas Firestore sorts NaN
                // before all numbers.
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            case 4:
                // Java orders strings by UTF-16 code units and Firestore by UTF-8 bytes. So a
                // character above U+FFFF sorts before one in U+E000 to U+FFFF here, but after it
                // in Firestore.
                return ((String) a).compareTo((String) b);
            case 6:
                return ((DocumentReference) a).getPath().compareTo(((DocumentReference) b).getPath());
            // Two lists or two maps always compare as equal here, whereas Firestore compares
            // arrays element by element and maps by their entries.
            default:
                return 0;
        }
    }

    static boolean equal(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            // NaN equals nothing here, so whereEqualTo with NaN matches no document. Firestore
            // turns that filter into a NaN test that matches stored NaN values.
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return a == null ? b == null : a.equals(b);
    }
}
