// Stand-in for OneSignal 3.x's OSNotificationReceivedResult (com.onesignal): a push handed to NotificationExtenderService.
package com.onesignal;

public class OSNotificationReceivedResult {
    public OSNotificationPayload payload;
}
