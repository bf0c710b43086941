package com.daltetia.aware.utils;

import android.content.Context;

import com.daltetia.aware.AwareApplication;
import com.daltetia.aware.utils.log.LogMe;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONObject;

/**
 * Analytics: Mixpanel events, people and super properties through AwareApplication.mixPanel, and
 * the Google Analytics events and screen views, which are written to the log.
 */
public class AwareTracker {

    private static final String TAG_GA = "GA";
    private static final String TAG_MP = "Mixpanel";

    //////////////////////////////////////////Google Analytics///////////////////////////////////////////

    public static void sendGA(Context context, String category, String action) {
        LogMe.i(TAG_GA, "event " + category + " / " + action);
    }

    public static void sendGA(Context context, String category, String action, String label) {
        LogMe.i(TAG_GA, "event " + category + " / " + action + " / " + label);
    }

    public static void sendGA(Context context, String category, String action, String label, long value) {
        LogMe.i(TAG_GA, "event " + category + " / " + action + " / " + label + " = " + value);
    }

    /**
     * value may be null; properties are sent along with the event.
     */
    public static void sendGA(Context context, String category, String action, String label, Long value, JSONObject properties) {
        LogMe.i(TAG_GA, "event " + category + " / " + action + " / " + label
                + (value != null ? " = " + value : "") + (properties != null ? " " + properties : ""));
    }

    public static void trackGAScreenView(Context context, String screenName) {
        LogMe.i(TAG_GA, "screen " + screenName);
    }

    //////////////////////////////////////////Mixpanel///////////////////////////////////////////

    /**
     * properties may be null.
     */
    public static void trackMPEvent(Context context, String eventName, JSONObject properties) {
        MixpanelAPI mixpanel = AwareApplication.mixPanel;
        if (mixpanel == null) {
            LogMe.w(TAG_MP, "Not initialised, event dropped: " + eventName);
            return;
        }
        mixpanel.track(eventName, properties);
    }

    /**
     * Tracks the event for the given user.
     */
    public static void trackMPEvent(String distinctId, Context context, String eventName, JSONObject properties) {
        MixpanelAPI mixpanel = AwareApplication.mixPanel;
        if (mixpanel != null && distinctId != null) {
            mixpanel.identify(distinctId);
        }
        trackMPEvent(context, eventName, properties);
    }

    /**
     * Names the user of the later events and sets their people properties (may be null).
     */
    public static void identifyMPUser(Context context, String distinctId, JSONObject peopleProperties) {
        MixpanelAPI mixpanel = AwareApplication.mixPanel;
        if (mixpanel == null || distinctId == null) {
            return;
        }
        mixpanel.identify(distinctId);
        mixpanel.getPeople().identify(distinctId);
        if (peopleProperties != null) {
            mixpanel.getPeople().set(peopleProperties);
        }
    }

    /**
     * Adds properties sent with every later event.
     */
    public static void updateSuperProperties(JSONObject properties) {
        MixpanelAPI mixpanel = AwareApplication.mixPanel;
        if (mixpanel != null && properties != null) {
            mixpanel.registerSuperProperties(properties);
        }
    }

    public static void clearMPSuperProperties() {
        MixpanelAPI mixpanel = AwareApplication.mixPanel;
        if (mixpanel != null) {
            mixpanel.clearSuperProperties();
        }
    }
}
