/*
 * Turns scheduled alarms into notifications, but only while a Firebase user is signed in. An
 * energizer alarm needs an extras bundle and the energizer action, and it notifies only if its
 * time_id key is still in the energizers_pi_ids preferences; that key is then removed so the same
 * alarm cannot notify twice. A daily-reminder alarm posts its notification two seconds later
 * through a Handler. Energizer notifications carry two snooze actions whose PendingIntents, from
 * getSnoozePendingIntent, pass the same extras to SnoozeService.
 */
package com.daltetia.aware.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.auth.FirebaseAuth;
import com.daltetia.aware.R;
import com.daltetia.aware.services.SnoozeService;
import com.daltetia.aware.ui.SplashActivity;
import com.daltetia.aware.utils.log.LogMe;
import com.thefinestartist.utils.content.ContextUtil;

/**
 *
 * AlarmReceiver is used for showing Auto Energizer Notifiactions and Dailyguide  Notification
 *
 * Both the notification is differed uniquely
 */

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context mContext, final Intent intent) {

        // The same channel id goes to both builders and to createNotificationChannel, so both
        // kinds of notification post to one channel.
        final String channelId = ContextUtil.getString(R.string.default_notification_channel_id);

        LogMe.i("AlarmReceiver", "-------------------- AlarmReceiver triggered ------------");

        // Showing Energizer Notification.If the user log out we are stopping the Notifications.
        if(FirebaseAuth.getInstance().getCurrentUser() != null) {
            Bundle bundle = intent.getBundleExtra("extras");
            // getAction() must be non-null because equals is called on it. An energizer-action
            // intent without extras falls through to the daily-reminder check and then to the
            // final log.
            if (bundle != null && intent.getAction().equals("com.daltetia.audioplayer.energizer.start.play")) {

                final SharedPreferences sp = mContext.getSharedPreferences("energizers_pi_ids", Context.MODE_PRIVATE);

                String timeAndIdKey = bundle.getString("time_id");

                // Only keys still saved in preferences get a notification; a missing key means it was cancelled.
                if(sp.contains(timeAndIdKey)) {

                    // The splash intent repeats the energizer action and bundle, so tapping the
                    // notification opens SplashActivity with the same energizer data the alarm
                    // carried.
                    Intent splashIntent = new Intent(mContext, SplashActivity.class);
                    splashIntent.setAction("com.daltetia.audioplayer.energizer.start.play");
                    splashIntent.putExtra("extras", bundle);

                    String name = bundle.getString("name", "");
                    String engName = bundle.getString("eng_name", "");
                    bundle.getString("voice");
                    bundle.getString("module");

                    // The request code is the current time in milliseconds cast to int, so each
                    // notification gets its own PendingIntent rather than overwriting an earlier
                    // one. For example, two alarms fired a second apart differ by 1000.
                    PendingIntent pendingIntent = PendingIntent.getActivity(mContext, (int) System.currentTimeMillis(), splashIntent, 0);

                    // The first value of the vibration pattern is a delay, so the device waits 50
                    // ms, vibrates 500 ms, pauses 50 ms and vibrates 500 ms again.
                    Notification noti = new NotificationCompat.Builder(mContext, channelId)
                            .setContentTitle(mContext.getResources().getString(R.string.app_name) + " - Energizer Reminder")
                            .setContentText(name + " - " + engName)
                            // Set Ticker Message
                            .setTicker(String.valueOf(engName))
                            .setSmallIcon(R.mipmap.ic_launcher_a)
                            .addAction(R.drawable.vd_ic_snooze, "15 mins", getSnoozePendingIntent(mContext, intent, 15))
                            .addAction(R.drawable.vd_ic_snooze, "30 mins", getSnoozePendingIntent(mContext, intent, 30))
                            // provides vibration to device
                            .setVibrate(new long[]{50L, 500L, 50L, 500L})
                            // Dismiss Notification
                            .setAutoCancel(true)
                            // Set PendingIntent into Notification
                            .setContentIntent(pendingIntent).build();

                    // Create Notification Manager
                    NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Notification channels exist only from API 26. Creating one with an existing
                    // id adds no second channel, so this can run on every alarm.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        notificationManager.createNotificationChannel(new NotificationChannel(channelId, "Aware Service", NotificationManager.IMPORTANCE_DEFAULT));
                    }

                    // Build Notification with Notification Manager
                    notificationManager.notify(SnoozeService.SnoozeConstants.NOTIFICATION_ID, noti);
                    // The saved key is consumed once the notification has been shown.
                    sp.edit().remove(timeAndIdKey).apply();
                }else{
                    LogMe.i("AlarmReceiver", "No PID saved => "+timeAndIdKey);
                }

            }else if (intent.getAction().equals("com.daltetia.aware.DAILY_REMINDERS")) {

                // Showing Daily Notification
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent myIntent = new Intent(mContext, SplashActivity.class);

                        PendingIntent contentIntent = PendingIntent.getActivity(mContext, (int) System.currentTimeMillis(), myIntent, 0);

                        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, channelId);

                        // Builds a resource URI for the raw sound named bell in this package. On
                        // API 26 and later the channel's own settings, not the builder's setSound,
                        // decide what plays.
                        Uri sound_uri = Uri.parse("android.resource://" + mContext.getPackageName() + "/raw/bell");
                        LogMe.i("URI", ""+sound_uri.getPath());


                        Notification noti = builder.setContentTitle(mContext.getResources().getString(R.string.app_name) + " - Daily Reminder")
                                .setContentText("Time for some awareness")
                                .setSmallIcon(R.mipmap.ic_launcher_a)
                                .setSound(sound_uri)
                                // Dismiss Notification
                                .setAutoCancel(true)
                                // Set PendingIntent into Notification
                                .setContentIntent(contentIntent).build();

                        // Create Notification Manager
                        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            notificationManager.createNotificationChannel(new NotificationChannel(channelId, "Aware Service", NotificationManager.IMPORTANCE_DEFAULT));
                        }
                        // Build Notification with Notification Manager
                        notificationManager.notify(10003, noti);

                    }
                }, 2000);
            }else{
                // Logged for any other action too, not only when the bundle is missing.
                LogMe.i("AlarmReceiver", "no bundle extras found");
            }
        }else{
            LogMe.i("AlarmReceiver", "Alarm broadcast received but user is logged out");
        }
    }

    /**
     * Method to return pending intent for services snooze broadcast
     * for snoozing for 30 or 15 minutes
     */
    private PendingIntent getSnoozePendingIntent(Context mContext, Intent intent, int mins){
        Intent localIntent = new Intent(mContext, SnoozeService.class);
        // Forwards the original extras so SnoozeService receives the same energizer data when a
        // snooze action is tapped.
        localIntent.putExtra("extras", intent.getBundleExtra("extras"));
        if(mins == 30) {
            localIntent.setAction("com.daltetia.aware.snooze.ACTION_SNOOZE_30_MINS");
        }else if(mins == 15){
            localIntent.setAction("com.daltetia.aware.snooze.ACTION_SNOOZE_15_MINS");
        }
        return PendingIntent.getService(mContext, 0, localIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
