/*
 * Plays a looping ambient background track in a started and bound service, and keeps a
 * notification for it. Clients bind to get the service as an AudioInterface and then call
 * startBackground, setVolumeMix, pause and resume. Start intents with the pause, resume and stop
 * actions reach the same commands through onStartCommand. The notification's Stop button sends one
 * of these. The player, the handler and the notification id are shared by playback, the foreground
 * notification and teardown, so onDestroy cancels the notification, clears pending handler work
 * and releases the player.
 */
package com.daltetia.aware.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.daltetia.aware.R;
import com.daltetia.aware.ui.MainActivity;
import com.daltetia.aware.ui.tools.ambient.Ambience;
import com.daltetia.aware.utils.AudioInterface;
import com.daltetia.aware.utils.Preferences;
import com.daltetia.aware.utils.UniversalAudioPlayer;
import com.daltetia.aware.utils.log.LogMe;

public class AmbiencePlayerService extends Service implements AudioInterface {

    /**
     * The same id is used for startForeground, notify and cancel, so each call targets one
     * notification.
     */
    private static final int SESSION_NOTIFICATION_ID = 42;
    private static final long STOP_DELAY = 4 * 1000;
    private static String TAG = AmbiencePlayerService.class.getSimpleName();
    /**
     * Pause, resume and stop are the actions onStartCommand recognises. ACTION_STOP is also what
     * the notification's Stop button sends.
     */
    private static final String ACTION_PAUSE_SESSION = "com.daltetia.aware.ambience.action.PAUSE_SESSION";
    private static final String ACTION_RESUME_SESSION = "com.daltetia.aware.ambience.action.RESUME_SESSION";
    private static final String ACTION_STOP = "com.daltetia.aware.ambience.action.STOP";
    private int mTimerSoundId;
    /**
     * Holds the last volume after setVolumeMix rescales it.
     */
    private float mVolumeMix = 0.5f;
    private Handler mHandler;
    private SoundPool mSoundPool;
    private UniversalAudioPlayer mAmbiancePlayer;
    private Preferences mPreferences;

    /**
     * Builds the notification on the default channel id. Tapping it opens MainActivity. Its
     * content depends on isInSession.
     */
    public NotificationCompat.Builder buildSessionNotification() {
        String NOTIFICATION_CHANNEL_ID = getString(R.string.default_notification_channel_id);
        Intent resultIntent = new Intent(getBaseContext(), MainActivity.class);
        // The request code matches the notification id. FLAG_UPDATE_CURRENT makes a later call
        // reuse the existing PendingIntent and replace its extras.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(getBaseContext(), SESSION_NOTIFICATION_ID, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder sessionNotificationBuilder = new NotificationCompat.Builder(getBaseContext(), NOTIFICATION_CHANNEL_ID);

        sessionNotificationBuilder.setSmallIcon(R.drawable.ic_launcher);
        sessionNotificationBuilder.setWhen(System.currentTimeMillis());
        sessionNotificationBuilder.setContentIntent(resultPendingIntent);

        // isInSession returns false in this class, so the else branch, with its title, text and
        // Stop action, is the one used here.
        if (isInSession()) {
            buildSessionNotificationView(sessionNotificationBuilder);
        } else {
            Intent stopIntent = new Intent(this, AmbiencePlayerService.class);
            stopIntent.setAction(ACTION_STOP);
            sessionNotificationBuilder.setContentTitle("ambience title");
            sessionNotificationBuilder.setContentText("Ambience text");

            // The Stop action starts this service with ACTION_STOP, which leads through
            // onStartCommand to stopAll.
            sessionNotificationBuilder.addAction(
                    R.drawable.ic_stat_stop, "Stop",
                    PendingIntent.getService(this, 0, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT)
            );
        }
        return sessionNotificationBuilder;
    }

    private void buildSessionNotificationView(final NotificationCompat.Builder notificationBuilder) {

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding returns one shared Binder instance for all clients.
        return mBinder;
    }

    @Override
    public int getElapsedTime() {
        return 0;
    }

    /**
     * Bound clients get the running service typed as AudioInterface and call its commands directly
     * on it.
     */
    public class Binder extends android.os.Binder {
        public AudioInterface getService() {
            return AmbiencePlayerService.this;
        }
    }

    private IBinder mBinder = new Binder();
    @Override
    public boolean isInSession() {
        return false;
    }

    @Override
    public boolean isSessionPlaying() {
        return false;
    }

    /* -------------------------------------------------------------------------------------------
     * Service lifecycle
     * ------------------------------------------------------------------------------------------*/

    @Override
    public void onCreate() {
        LogMe.i(TAG, "AmbiencePlayerService created");

        // Preferences are loaded once here, because startBackground checks whether ambient sound
        // is enabled.
        mPreferences = Preferences.getInstance(this);
        mHandler = new Handler();

        // The player posts its work through this service's handler, and the listener below
        // receives its state changes.
        mAmbiancePlayer = new UniversalAudioPlayer(this, mHandler, true);
        mAmbiancePlayer.setPlayerListener(mAmbiancePlayerListener);
    }

    @Override
    public void onDestroy() {
        LogMe.i(TAG, "onDestroy");
        super.onDestroy();
        // The notification is cancelled explicitly, since it may have been posted with notify
        // outside foreground mode.
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(SESSION_NOTIFICATION_ID);
        // Clears pending callbacks, including the delayed stopSelf from stopAll, so none runs
        // after destruction.
        mHandler.removeCallbacksAndMessages(null);
        mAmbiancePlayer.release();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start with no intent or no action changes nothing and just returns START_NOT_STICKY.
        if (intent != null && intent.getAction() != null) {
            final String action = intent.getAction();
            LogMe.i(TAG, "onStartCommand " + action);

            // Resume and pause return at once. Stop falls through to the shared return after
            // scheduling shutdown.
            if (action.equals(ACTION_RESUME_SESSION)) {
                resumeSession();
                return START_NOT_STICKY;
            }

            if (action.equals(ACTION_PAUSE_SESSION)) {
                pauseSession();
                return START_NOT_STICKY;
            }

            if (action.equals(ACTION_STOP)) {
                stopAll();
            }
        }
        // START_NOT_STICKY stops the system from recreating the service after it is killed, unless
        // new start intents are pending.
        return START_NOT_STICKY;
    }

    /* -------------------------------------------------------------------------------------------
     * Listeners
     * ------------------------------------------------------------------------------------------*/

    private UniversalAudioPlayer.PlayerListener mAmbiancePlayerListener = new UniversalAudioPlayer.PlayerListener() {
        @Override
        public void onCompletion() {
            LogMe.i(TAG, "Ambiance: onCompletion");
        }

        @Override
        public void onPause() {
            LogMe.i(TAG, "Ambiance: onPause");
        }

        @Override
        public void onPlay() {
            LogMe.i(TAG, "Ambiance: onPlay");
        }

        @Override
        public void onPreparing() {
            LogMe.i(TAG, "Ambiance: onPreparing");
        }

        @Override
        public void onResume() {
            LogMe.i(TAG, "Ambiance listener: onResume");
        }

        // When the player stops, the service leaves the foreground and the notification is
        // removed. Playback stopping therefore also clears what startBackground showed.
        @Override
        public void onStop() {
            LogMe.i(TAG, "Ambiance: onStop");
            stopForeground(true);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(SESSION_NOTIFICATION_ID);
        }
    };

    /* -------------------------------------------------------------------------------------------
     * Commands
     * ------------------------------------------------------------------------------------------*/

    @Override
    public void pauseSession() {
        mAmbiancePlayer.pause();
    }

    @Override
    public void resumeSession() {
        mAmbiancePlayer.resume();
    }

    @Override
    public void setVolumeMix(float mixValue) {
        // Maps a 0 to 1 mix into the range 0.1 to 0.9, for example 0 gives 0.1, 0.5 gives 0.5 and
        // 1 gives 0.9. The value is stored even when no player exists yet.
        mVolumeMix = mixValue * 0.8f + 0.1f;
        if (mAmbiancePlayer != null)
            mAmbiancePlayer.setVolume(mVolumeMix);
    }

    @Override
    public void startBackground(Ambience ambience) {
        // Nothing plays, and no notification appears, when ambience is null or ambient sound is
        // turned off in preferences.
        if (ambience != null && mPreferences.isAmbientSoundEnabled()) {
            mAmbiancePlayer.start(Uri.parse(ambience.getAmbienceUri()));
            // Passing true puts the service in the foreground with a notification the user cannot
            // swipe away.
            showSessionNotification(true);
        }
    }

    @Override
    public void stopAll() {
        LogMe.i(TAG, "stopAll ");
        // stopSelf runs after a one-second delay through mHandler. onDestroy then clears any
        // callbacks that are still queued.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopSelf();
            }
        }, 1 * 1000);
    }

    @Override
    public void stopBackground() {
        LogMe.i(TAG, "stopBackground ");
        mAmbiancePlayer.stop();
    }

    @Override
    public void rewind(int seconds) {
    }

    public void stopPreview() {
        mAmbiancePlayer.resume();
    }

    @Override
    public void stopSession() {
        mAmbiancePlayer.resume();
    }

    /**
     * With goForeground true, the notification gets FLAG_NO_CLEAR and the service is promoted with
     * startForeground. With false, the channel is created on Android O and later, the notification
     * is posted with notify, and stopForeground(false) leaves foreground mode while keeping the
     * notification shown.
     */
    private void showSessionNotification(final boolean goForeground) {
        try {
            String NOTIFICATION_CHANNEL_ID = getString(R.string.default_notification_channel_id);

            NotificationCompat.Builder sessionNotificationBuilder = buildSessionNotification();
            Notification notification = sessionNotificationBuilder.build();
            // Resetting defaults and flags drops the default sound, vibration and light settings
            // and any flags the builder set, so only the flags added below apply.
            notification.defaults = 0;
            notification.flags = 0;

            if (goForeground) {
                notification.flags |= Notification.FLAG_NO_CLEAR;
                startForeground(SESSION_NOTIFICATION_ID, notification);
            } else {
                NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                // The user-visible name of the channel.
                CharSequence name = "Aware Service";

                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
                    mNotifyMgr.createNotificationChannel(mChannel);
                }

                mNotifyMgr.notify(SESSION_NOTIFICATION_ID, notification);
                stopForeground(false);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
