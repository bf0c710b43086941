/*
 * Handles reminder intents one at a time on an IntentService worker thread, branching on the
 * intent action. A ping stores its message and delay in fields, builds a notification into the
 * shared builder, blocks the worker for the delay and then posts it. A schedule sets a wake-up
 * alarm for the bundle's intended time. A snooze cancels the posted notification and re-arms an
 * alarm some minutes ahead, while a dismiss only cancels it. Alarms send a broadcast to
 * AlarmReceiver carrying the original "extras" bundle, and snoozes record their new trigger time
 * in the "energizers_pi_ids" preferences.
 */
package com.daltetia.aware.services;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.daltetia.aware.AwareApplication;
import com.daltetia.aware.R;
import com.daltetia.aware.receiver.AlarmReceiver;
import com.daltetia.aware.ui.SplashActivity;

public class SnoozeService extends IntentService {

    /**
     * IntentService uses the name passed to super to name its worker thread.
     */
    public SnoozeService() {
        super("com.daltetia.aware.services");
    }


    /**
     * Set on every intent, snooze and dismiss included; issueNotification passes mMillis to
     * startTimer, which reads it after onHandleIntent has set it.
     */
    private String mMessage;
    private long mMillis;
    private NotificationManager mNotificationManager;

    /**
     * Filled by the ping path and posted later by startTimer, so it must be assigned before
     * startTimer runs; issueNotification builds it first for that reason.
     */
    NotificationCompat.Builder builder;

    @Override
    protected void onHandleIntent(Intent intent) {

        mMessage = intent.getStringExtra(SnoozeConstants.EXTRA_MESSAGE);
        // Without EXTRA_TIMER the delay falls back to DEFAULT_TIMER_DURATION, so a ping carrying
        // only a message is posted 10000 ms (10 s) later.
        mMillis = intent.getLongExtra(SnoozeConstants.EXTRA_TIMER, SnoozeConstants.DEFAULT_TIMER_DURATION);
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        // Every intent handled here must carry an action, because the first equals call is made on
        // it before any branch is chosen.
        String action = intent.getAction();

        // Intents are handled serially, so the sleep inside this branch also holds back any snooze
        // or dismiss queued behind it until the ping is posted.
        if(action.equals(SnoozeConstants.ACTION_PING)){
            issueNotification(intent,mMessage);
        } else if(action.equals(SnoozeConstants.ACTION_SCHEDULE)){
            scheduleAlarm(intent,this);
        } else if(action.equals(SnoozeConstants.ACTION_SNOOZE_5_MINS)){
            // The notification is cancelled before the alarm is set, so it disappears as soon as a
            // snooze button is pressed. setAlarm then reuses this intent's "extras" bundle, so the
            // new alarm carries the same data as before.
            notificationManager.cancel(SnoozeConstants.NOTIFICATION_ID);
            Log.d(SnoozeConstants.DEBUG_TAG, "action Snoozing");
            setAlarm(intent,this,5);
        } else if(action.equals(SnoozeConstants.ACTION_SNOOZE_30_MINS)){
            notificationManager.cancel(SnoozeConstants.NOTIFICATION_ID);
            Log.d(SnoozeConstants.DEBUG_TAG, "action Snoozing");
            setAlarm(intent,this,30);
        } else if(action.equals(SnoozeConstants.ACTION_SNOOZE_15_MINS)){
            notificationManager.cancel(SnoozeConstants.NOTIFICATION_ID);
            Log.d(SnoozeConstants.DEBUG_TAG, "action Snoozing");
            setAlarm(intent,this,15);
        } else if(action.equals(SnoozeConstants.ACTION_DISMISS)){
            // Dismiss only cancels the notification; no alarm is set on this path.
            notificationManager.cancel(SnoozeConstants.NOTIFICATION_ID);
        }
    }

    /**
     * Builds the ping notification into the builder field and then calls startTimer, which waits
     * mMillis before posting it, so nothing is shown until that wait ends.
     */
    private void issueNotification(Intent intent,String message) {

        String CHANNEL_ID = getString(R.string.default_notification_channel_id);

        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O, where a notification is not shown unless its channel
        // exists; creating the same channel id again does not add a duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "Aware Service", NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }

        Intent dismissIntent = new Intent(this, SnoozeService.class);
        dismissIntent.setAction(SnoozeConstants.ACTION_DISMISS);
        PendingIntent dismissPendingIntent = PendingIntent.getService(this, 0, dismissIntent,0);

        Intent snoozeIntent = new Intent(this, SnoozeService.class);
        snoozeIntent.setAction(SnoozeConstants.ACTION_SNOOZE_5_MINS);
        // This shares request code 0 with the dismiss intent but stays a separate PendingIntent
        // because the actions differ. It carries no "extras" bundle, so a snooze from this
        // notification reaches setAlarm with pi_id 0.
        PendingIntent snoozePendingIntent = PendingIntent.getService(this, 0, snoozeIntent,0);

            // A single snooze action is attached. The expanded text is the message passed in,
            // while the title and collapsed text are fixed strings.
            builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle("Title")
                    .setContentText("Ping text")
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setStyle(new  android.support.v4.app.NotificationCompat.BigTextStyle().bigText(message))
                    .addAction(R.drawable.ic_menu_camera, "Snooze", snoozePendingIntent);

        Intent notification_action = new Intent(this, SplashActivity.class);
        notification_action.putExtra(SnoozeConstants.EXTRA_MESSAGE, message);

        // NEW_TASK together with CLEAR_TASK opens SplashActivity in a fresh task and discards any
        // activities already in it.
        notification_action.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // With request code 0 and FLAG_UPDATE_CURRENT, a later ping overwrites the message extra
        // in the same PendingIntent instead of keeping the first one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notification_action, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        startTimer(mMillis);
    }

    /**
     * Posts under NOTIFICATION_ID, so this replaces any notification still showing with that id,
     * including the energizer reminder.
     */
    private void issueNotification(NotificationCompat.Builder builder) {
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(SnoozeConstants.NOTIFICATION_ID, builder.build());
    }

    /**
     * Blocks the worker thread for millis, then posts the builder field. An interruption is only
     * logged, and the notification is still posted, earlier than asked.
     */
    private void startTimer(long millis) {
        Log.d(SnoozeConstants.DEBUG_TAG,"Timer started");
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Log.d(SnoozeConstants.DEBUG_TAG, "Timer error");
        }
        Log.d(SnoozeConstants.DEBUG_TAG,"Timer finished");
        issueNotification(builder);
    }

    /**
     * Action, extra and id values used by this service's intents. Every field is a compile-time
     * constant, which is what lets this non-static inner class declare static members.
     */
    public class SnoozeConstants {
        public static final String ACTION_PING = "com.daltetia.aware.snooze.ACTION_PING";
        public static final String ACTION_SNOOZE_5_MINS = "com.daltetia.aware.snooze.ACTION_SNOOZE_5_MINS";
        public static final String ACTION_SNOOZE_15_MINS = "com.daltetia.aware.snooze.ACTION_SNOOZE_15_MINS";
        public static final String ACTION_SNOOZE_30_MINS = "com.daltetia.aware.snooze.ACTION_SNOOZE_30_MINS";

        public static final String ACTION_DISMISS = "com.daltetia.aware.snooze.ACTION_DISMISS";
        public static final String ACTION_SCHEDULE = "com.daltetia.aware.snooze.ACTION_SCHEDULE";

        public static final String EXTRA_TIMER = "com.daltetia.aware.snooze.EXTRA_TIMER";
        public static final String EXTRA_MESSAGE = "com.daltetia.aware.snooze.EXTRA_MESSAGE";

        /**
         * Id of the energizer reminder notification; the snooze and dismiss actions cancel it.
         */
        public static final int NOTIFICATION_ID = 50001;
        public static final int SNOOZE_DURATION = 20000;
        public static final long DEFAULT_TIMER_DURATION = 10000;
        public static final String DEBUG_TAG = "SnoozeService";
    }

     /**
      * Re-arms a reminder mins minutes from now. A present "extras" bundle must hold a numeric
      * time_id, or Long.valueOf throws. That id, as a string, keys the new trigger time in the
      * "energizers_pi_ids" preferences, and without a bundle the key is "0".
      */
     private void setAlarm(Intent intent, Context context, int mins){
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        Intent notifyIntent = new Intent(AwareApplication.singleton, AlarmReceiver.class);
        notifyIntent.putExtra("extras",intent.getBundleExtra("extras"));

        Bundle bundle = intent.getBundleExtra("extras");
        long pi_id = 0;
        if(bundle != null ){
            pi_id = Long.valueOf(bundle.getString("time_id"));
        }
        // The sum uses int arithmetic, which stays in range for these inputs. For example, mins 15
        // adds 15 * 60 * 1000 = 900000 ms and mins 30 adds 1800000 ms to the current wall-clock
        // time.
        long mills = System.currentTimeMillis() + (mins * 60 * 1000);
        SharedPreferences settings = context.getSharedPreferences("energizers_pi_ids", 0);
        settings.edit().putLong("" + pi_id, mills).apply();

        notifyIntent.setAction("com.daltetia.audioplayer.energizer.start.play");
        // The trigger time narrowed to its low 32 bits becomes the request code, so snoozes set at
        // different moments get different PendingIntents and do not replace each other. With flags
        // 0, a matching PendingIntent that already exists is returned unchanged.
        PendingIntent notifyPendingIntent = PendingIntent.getBroadcast(this, (int)mills, notifyIntent, 0);
        // RTC_WAKEUP measures the trigger in wall-clock milliseconds and wakes the device when the
        // alarm is due.
        alarmManager.set(AlarmManager.RTC_WAKEUP, mills, notifyPendingIntent);
    }

    /**
     * Sets the first alarm for a reminder at the bundle's intended_time, in wall-clock
     * milliseconds. Without a bundle the time stays 0, which lies in the past, so AlarmManager
     * fires the alarm straight away.
     */
    private void scheduleAlarm(Intent intent, Context context) {

        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent notifyIntent = new Intent(AwareApplication.singleton, AlarmReceiver.class);

        Bundle bundle = intent.getBundleExtra("extras");
        long mills = 0;

        notifyIntent.putExtra("extras", intent.getBundleExtra("extras"));
        if(bundle != null ){
            mills = bundle.getLong("intended_time");
        }

        notifyIntent.setAction("com.daltetia.audioplayer.energizer.start.play");
        // Using the intended time as the request code ties the PendingIntent to that time.
        // Scheduling the same time again matches the existing PendingIntent, keeps its earlier
        // extras because flags are 0, and replaces its alarm instead of adding a second one.
        PendingIntent notifyPendingIntent = PendingIntent.getBroadcast(this, (int) mills, notifyIntent, 0);
        alarmManager.set(AlarmManager.RTC_WAKEUP, mills, notifyPendingIntent);
    }

    /**
     * Builds and posts the energizer reminder from the "extras" bundle, with a content intent to
     * SplashActivity and three snooze buttons that each carry the bundle back to this service.
     * When there is no bundle, nothing is posted.
     */
    private void showNotif(Intent intent, Context context) {

        String CHANNEL_ID = getString(R.string.default_notification_channel_id);

        Bundle bundle = intent.getBundleExtra("extras");

        if (bundle != null) {

            Intent notification_action = new Intent(context, SplashActivity.class);
            notification_action.setAction("com.daltetia.audioplayer.energizer.start.play");
            notification_action.putExtra("extras", bundle);

            // Missing names default to empty strings, so the content text is at least " - ".
            String name = bundle.getString("name", "");
            String engName = bundle.getString("eng_name", "");
            bundle.getString("voice");
            bundle.getString("module");

            Intent dismissIntent = new Intent(this, SnoozeService.class);
            dismissIntent.setAction(SnoozeConstants.ACTION_DISMISS);
            PendingIntent dismissPendingIntent =
                    PendingIntent.getService(this, 0, dismissIntent,0);


            Intent snoozeIntent = new Intent(this, SnoozeService.class);
            snoozeIntent.putExtra("extras",bundle);
            snoozeIntent.setAction(SnoozeConstants.ACTION_SNOOZE_5_MINS);
            // The three snooze PendingIntents share request code 0 but differ in action, so they
            // stay separate. FLAG_UPDATE_CURRENT swaps in the latest bundle each time a reminder
            // is shown.
            PendingIntent snoozePendingIntent =
                    PendingIntent.getService(this, 0, snoozeIntent,PendingIntent.FLAG_UPDATE_CURRENT);

            Intent snooze30MinutesIntent = new Intent(this, SnoozeService.class);
            snooze30MinutesIntent.putExtra("extras",bundle);
            snooze30MinutesIntent.setAction(SnoozeConstants.ACTION_SNOOZE_30_MINS);
            PendingIntent snooze30MinutesPendingIntent =
                    PendingIntent.getService(this, 0, snooze30MinutesIntent,PendingIntent.FLAG_UPDATE_CURRENT);

            Intent snooze15MinutesIntent = new Intent(this, SnoozeService.class);
            snooze15MinutesIntent.putExtra("extras",bundle);
            snooze15MinutesIntent.setAction(SnoozeConstants.ACTION_SNOOZE_15_MINS);
            PendingIntent snooze15MinutesPendingIntent =
                    PendingIntent.getService(this, 0, snooze15MinutesIntent,PendingIntent.FLAG_UPDATE_CURRENT);


            // The current time, narrowed to an int, gives the content intent a new request code
            // each time, so an earlier reminder's PendingIntent is not returned in its place.
            int intUniqueId = (int) System.currentTimeMillis();

            PendingIntent resultPendingIntent = PendingIntent.getActivity(context, intUniqueId, notification_action, 0);
            // Auto-cancel removes the reminder when it is tapped. The vibration pattern waits 50
            // ms, buzzes 500 ms, waits 50 ms and buzzes 500 ms.
            Notification n  = new NotificationCompat.Builder(context,CHANNEL_ID)
                    .setContentTitle(context.getResources().getString(R.string.app_name) + " - Energizer Reminder")
                    .setContentText(name + " - " + engName)
                    .setTicker("" + engName)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setVibrate(new long[] { 50, 500, 50, 500 })
                    .addAction (R.drawable.ic_menu_camera, "Snooze 5", snoozePendingIntent)
                    .addAction (R.drawable.ic_menu_camera, "Snooze 15", snooze15MinutesPendingIntent)
                    .addAction (R.drawable.ic_menu_camera, "Snooze 30", snooze30MinutesPendingIntent)
                    .setAutoCancel(true)
                    .setContentIntent(resultPendingIntent)
                    .build();

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "Aware Service", NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            // Shares its id with the ping notification, so either kind replaces the other.
            notificationManager.notify(SnoozeConstants.NOTIFICATION_ID, n);
        }
    }

}
