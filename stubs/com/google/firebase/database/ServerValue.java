// Stand-in for the Firebase Realtime Database ServerValue: the placeholder that a write replaces with the time in ms.
package com.google.firebase.database;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ServerValue {

    public static final Map<String, String> TIMESTAMP;

    static {
        Map<String, String> map = new HashMap<>();
        map.put(".sv", "timestamp");
        TIMESTAMP = Collections.unmodifiableMap(map);
    }
}
