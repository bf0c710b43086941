// Stand-in for OneSignal 3.x's OSNotification (com.onesignal): a shown push.
package com.onesignal;

public class OSNotification {
    public OSNotificationPayload payload;
}
