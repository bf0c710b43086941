/*
 * Turns a tapped push notification into an app launch. The payload's additional data is copied key
 * by key onto one intent for SplashActivity, and that intent is started from the application
 * context.
 */
package com.daltetia.aware.utils;

import android.content.Intent;

import com.daltetia.aware.AwareApplication;
import com.daltetia.aware.ui.SplashActivity;
import com.daltetia.aware.utils.log.LogMe;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * Opens the app when a push notification is tapped. The payload's "action" becomes the intent
 * action (e.g. com.daltetia.aware.BLOG_RESOURCE_OPEN) and its other values become string extras
 * (e.g. resource_url), which SplashActivity passes on.
 */
public class ZNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {

    private static final String TAG = ZNotificationOpenedHandler.class.getSimpleName();
    private static final String KEY_ACTION = "action";

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        // The intent is started from the application context rather than an activity, so
        // FLAG_ACTIVITY_NEW_TASK is required; CLEAR_TOP closes any activities above an existing
        // SplashActivity.
        Intent intent = new Intent(AwareApplication.singleton, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // If the result, its notification or its payload is null, data stays null and the app
        // still opens, with no action and no extras.
        JSONObject data = null;
        if (result != null && result.notification != null && result.notification.payload != null) {
            data = result.notification.payload.additionalData;
        }
        if (data != null) {
            Iterator<String> keys = data.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString turns any JSON value into text, so a number 5 becomes "5" and every
                // extra is a String.
                String value = data.optString(key);
                if (KEY_ACTION.equals(key)) {
                    intent.setAction(value);
                } else {
                    intent.putExtra(key, value);
                }
            }
        }
        LogMe.i(TAG, "Notification opened, action " + intent.getAction());
        AwareApplication.singleton.startActivity(intent);
    }
}
