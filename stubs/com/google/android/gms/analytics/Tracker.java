// Stand-in for Google Analytics' Tracker (com.google.android.gms.analytics): keeps the values set on it; sends nothing.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final String mTrackingId;
    private final Map<String, String> mValues = new HashMap<>();
    private boolean mAdvertisingIdCollection;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        mAdvertisingIdCollection = enabled;
    }

    public synchronized void set(String key, String value) {
        mValues.put(key, value);
    }
}
