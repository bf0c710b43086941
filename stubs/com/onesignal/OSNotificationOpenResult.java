// Stand-in for OneSignal 3.x's OSNotificationOpenResult (com.onesignal): passed to the opened handler when a push is tapped.
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;
}
