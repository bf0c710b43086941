// Stand-in for OneSignal 3.x's NotificationExtenderService (com.onesignal): a push delivered to the
// service (action com.onesignal.NotificationExtender, extras below) goes to onNotificationProcessing;
// when that returns false a plain notification is shown, and tapping it calls the opened handler.
package com.onesignal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * onStartCommand handles each pushed or tapped intent on the main thread and then stops the
 * service, so in this stub onNotificationProcessing runs on the UI thread, while OneSignal's own
 * extender service calls it on a background worker thread, and slow work there would block the UI
 * only here.
 */
public abstract class NotificationExtenderService extends Service {

    public static final String ACTION_RECEIVED = "com.onesignal.NotificationExtender";
    public static final String ACTION_OPENED = "com.onesignal.NotificationOpened";
    public static final String EXTRA_NOTIFICATION_ID = "notificationID";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_BODY = "body";
    /** The payload's additional data, as JSON text. */
    public static final String EXTRA_ADDITIONAL_DATA = "additionalData";

    private static final String CHANNEL_ID = "onesignal_default";

    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            OSNotificationPayload payload = readPayload(intent);
            if (ACTION_OPENED.equals(intent.getAction())) {
                opened(payload);
            } else {
                OSNotificationReceivedResult result = new OSNotificationReceivedResult();
                result.payload = payload;
                boolean handled = onNotificationProcessing(result);
                if (!handled) {
                    display(intent, payload);
                }
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private OSNotificationPayload readPayload(Intent intent) {
        OSNotificationPayload payload = new OSNotificationPayload();
        payload.notificationID = intent.getStringExtra(EXTRA_NOTIFICATION_ID);
        payload.title = intent.getStringExtra(EXTRA_TITLE);
        payload.body = intent.getStringExtra(EXTRA_BODY);
        String data = intent.getStringExtra(EXTRA_ADDITIONAL_DATA);
        if (data != null) {
            try {
                payload.additionalData = new JSONObject(data);
            } catch (JSONException e) {
                Log.w("OneSignal", "additional data is not JSON", e);
            }
        }
        return payload;
    }

    private void display(Intent received, OSNotificationPayload payload) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26 && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        int id = payload.notificationID != null ? payload.notificationID.hashCode() : (int) System.currentTimeMillis();

        Intent open = new Intent(received);
        open.setClass(this, getClass());
        open.setAction(ACTION_OPENED);
        int pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= 23) {
            pendingFlags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent contentIntent = PendingIntent.getService(this, id, open, pendingFlags);

        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(getApplicationInfo().icon)
                .setContentTitle(payload.title)
                .setContentText(payload.body)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();
        manager.notify(id, notification);
    }

    private void opened(OSNotificationPayload payload) {
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = new OSNotification();
        result.notification.payload = payload;
        OneSignal.NotificationOpenedHandler handler = OneSignal.getNotificationOpenedHandler();
        if (handler != null) {
            handler.notificationOpened(result);
        } else {
            Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (launch != null) {
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(launch);
            }
        }
    }
}
