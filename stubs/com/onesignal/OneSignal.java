// Stand-in for the OneSignal 3.x push SDK (com.onesignal.OneSignal): keeps the settings and tags locally; no push service.
package com.onesignal;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class OneSignal {

    private static final String TAG = "OneSignal";

    public enum OSInFocusDisplayOption {
        None, InAppAlert, Notification
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    private static OSInFocusDisplayOption sInFocusDisplayOption = OSInFocusDisplayOption.InAppAlert;
    private static NotificationOpenedHandler sOpenedHandler;
    private static final Map<String, String> sTags = new HashMap<>();

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    public static void sendTag(String key, String value) {
        synchronized (sTags) {
            sTags.put(key, value);
        }
        Log.i(TAG, "sendTag " + key + "=" + value);
    }

    static NotificationOpenedHandler getNotificationOpenedHandler() {
        return sOpenedHandler;
    }

    public static class Builder {

        private final Context mContext;
        private OSInFocusDisplayOption mDisplayOption = OSInFocusDisplayOption.InAppAlert;
        private NotificationOpenedHandler mOpenedHandler;

        Builder(Context context) {
            mContext = context;
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            mDisplayOption = displayOption;
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            mOpenedHandler = handler;
            return this;
        }

        /**
         * Only copies the two settings into static fields; the context is ignored and nothing in
         * this stub reads the in-focus option, whereas OneSignal's init starts the SDK with them.
         */
        public void init() {
            sInFocusDisplayOption = mDisplayOption;
            sOpenedHandler = mOpenedHandler;
        }
    }
}
