/*
 * Plays a guided track on one UniversalAudioPlayer and ambient sound on a second one, both created
 * in onCreate on one shared Handler, so every other method assumes onCreate has run. Clients bind
 * and call the AudioInterface methods, while notification buttons send pause, resume and stop
 * intents back to onStartCommand. The session player's callbacks feed broadcastStatus and the
 * notifications, and mCurrentTrack, which startSession sets and completion or stop clears, decides
 * whether a session is in progress. stopAll ends both players and then posts stopSelf through the
 * Handler.
 */
package com.daltetia.aware.ui.tools.ambient;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.daltetia.aware.AwareApplication;
import com.daltetia.aware.R;
import com.daltetia.aware.ui.MainActivity;
import com.daltetia.aware.utils.AudioInterface;
import com.daltetia.aware.utils.Preferences;
import com.daltetia.aware.utils.StopStyle;
import com.daltetia.aware.utils.Track;
import com.daltetia.aware.utils.UniversalAudioPlayer;
import com.daltetia.aware.utils.Utils;
import com.daltetia.aware.utils.log.LogMe;

/**
 * Service that plays guided sessions together with background ambient sound.
 */
public class AudioService extends Service implements AudioInterface
{
    static final String TAG = AudioService.class.getSimpleName();

    /**
     * Returned from onBind; a bound client calls getService to drive this service through
     * AudioInterface without knowing its concrete class.
     */
    public class Binder extends android.os.Binder {
        public AudioInterface getService() {
            return AudioService.this;
        }
    }


    public enum AudioStatus {
        BufferProgress, Completed, Paused, Playing, Preparing, Stopped, Tick
    }

    /**
     * Immutable snapshot of the session at one moment, apart from the buffer value set by the
     * package-private constructor.
     */
    public static class SessionStatus {
        private final AudioStatus mStatus;
        private final Track mTrack;
        private final int mDuration;
        private final int mPosition;
        private float mProgress;
        private float mBufferProgress;

        /**
         * Delegates the shared fields first, then adds the buffer fraction that the four-argument
         * form leaves at 0.
         */
        SessionStatus(AudioStatus status, Track track, int duration, int position, float bufferProgress) {
            this(status, track, duration, position);
            mBufferProgress = bufferProgress;
        }

        public SessionStatus(AudioStatus status, Track track, int duration, int position) {
            mStatus = status;
            mTrack = track;
            mDuration = duration;
            mPosition = position;
            // Float division, e.g. position 30000 over duration 120000 gives 0.25; a duration of 0
            // yields NaN or Infinity rather than an exception.
            mProgress = (float) position / (float) duration;
        }

        public float getBufferProgress() {
            return mBufferProgress;
        }

        public int getDuration() {
            return mDuration;
        }

        public Track getGuide() {
            return mTrack;
        }

        public int getPosition() {
            return mPosition;
        }

        public float getProgress() {
            return mProgress;
        }

        public AudioStatus getStatus() {
            return mStatus;
        }

        @Override
        public String toString() {
            return mStatus + " Guide: " + (mTrack == null ? "Unknown" : mTrack) + " Progress: " + mProgress + " Buffer: " + mBufferProgress;
        }
    }

    private static final String ACTION_PAUSE_SESSION = "com.daltetia.aware.ambience.action.PAUSE_SESSION";
    private static final String ACTION_RESUME_SESSION = "com.daltetia.aware.ambience.action.RESUME_SESSION";
    private static final String ACTION_STOP = "com.daltetia.aware.ambience.action.STOP";


    /**
     * Delay before stopSelf after a non-immediate stopAll.
     */
    private static final long STOP_DELAY = 1000 * 4; //Milliseconds

    /**
     * One id is shared by the ongoing and the completed notification, so each replaces the other
     * and one cancel removes either.
     */
    private static final int NOTIFICATION_ID = 1111;

    private UniversalAudioPlayer mAmbiancePlayer;
    private IBinder mBinder = new Binder();

    private Track mCurrentTrack;
    private UniversalAudioPlayer mPlayer;

    private Preferences mPreferences;
    private Handler mHandler;

    /**
     * Starts at 0.5, which onCreate passes to setVolumeMix so the players begin evenly balanced.
     */
    private float mVolumeMix = 0.5f;
    private int mCurrentGuidePosition = 0;
    /**
     * Starts at 1 rather than 0, so a SessionStatus built before any session divides by a non-zero
     * duration.
     */
    private int mCurrentGuideDuration = 1;

    private MediaPlayer.OnInfoListener mSessionPlayerInfoListener = new MediaPlayer.OnInfoListener() {

        @Override
        public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
            LogMe.i(TAG, "onInfo: " + what + ", " + extra);
            // Any other info code is reported as Playing, so the end of buffering returns the
            // status to Playing.
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                broadcastStatus(AudioStatus.Preparing);
            } else {
                broadcastStatus(AudioStatus.Playing);
            }
            // Returning false marks the info as not consumed by this listener.
            return false;
        }
    };

    private MediaPlayer.OnErrorListener mSessionPlayerErrorListener = new MediaPlayer.OnErrorListener() {


        @Override
        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
            LogMe.i(TAG, "onError: " + what + ", " + extra);

            // An error only stops the session while the player is playing; otherwise it is logged
            // and ignored.
            if (mPlayer != null && mPlayer.isPlaying()) {
                stopSession();

                if (extra == MediaPlayer.MEDIA_ERROR_IO) {
                    Utils.boastMe("Error?");
                }
            }

            // Under the MediaPlayer contract, returning false reports the error as unhandled,
            // which leads the player to call its completion listener.
            return false;
        }
    };

    private UniversalAudioPlayer.PlayerListener mSessionPlayerListener = new UniversalAudioPlayer.PlayerListener() {
        @Override
        public void onCompletion() {
            LogMe.i(TAG, "Session listener: onCompletion");

            if (mCurrentTrack == null) {
                LogMe.i("", "onCompletion called but current guide is null");
            } else {
                predownloadNextGuide();
                // Completed is sent before stopSession, which sends Stopped, and mCurrentTrack is
                // only cleared afterwards, so both statuses still carry the finished track.
                broadcastStatus(AudioStatus.Completed);
                showSessionCompletedNotification();
                stopSession(StopStyle.Fade);
                mCurrentTrack = null;

                //if an activity isn't visible and ambience isn't wanted with the app closed, the background ambient noise is stopped here.
                if (!AwareApplication.isActivityVisible() && !AwareApplication.singleton.getAmbiencePreferences().playAmbientWhenAppClosed()) {
                    // Stops the ambience 3000 ms later, only when no activity is visible and the
                    // preference turns off ambience with the app closed.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            stopBackground(StopStyle.Fade);
                        }
                    }, 3000);
                }
            }
        }

        @Override
        public void onPause() {
            LogMe.i(TAG, "Session listener: onPause");
            broadcastStatus(AudioStatus.Paused);
        }

        @Override
        public void onPlay() {
            LogMe.i(TAG, "Session listener: onPlay");
            broadcastStatus(AudioStatus.Playing);
        }

        @Override
        public void onPreparing() {
            LogMe.i(TAG, "Session listener: onPlay");
            broadcastStatus(AudioStatus.Preparing);
        }

        @Override
        public void onResume() {
            LogMe.i(TAG, "Session listener: onResume");
            broadcastStatus(AudioStatus.Playing);
        }

        @Override
        public void onStop() {
            LogMe.i(TAG, "Session listener: onStop");
            // Clearing the track ends isInSession, so later notifications show the Stop action
            // instead of pause or play.
            mCurrentTrack = null;
            showSessionNotification(false);
        }
    };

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

        @Override
        public void onStop() {
            LogMe.i(TAG, "Ambiance: onStop");
            // Ambient playback holds the foreground state, so once it stops the service leaves the
            // foreground and removes its notification.
            stopForeground(true);
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancel(NOTIFICATION_ID);
        }
    };


    /**
     * Adds one button whose intent targets this service, so a tap reaches onStartCommand as a
     * pause or resume action; without a track no button is added.
     */
    private void buildSessionNotificationView(NotificationCompat.Builder builder) {
        Intent intent = new Intent(this, AudioService.class);

        if (mCurrentTrack != null) {
            int resId;
            int stringId;

            if (isSessionPlaying()) {
                intent.setAction(ACTION_PAUSE_SESSION);
                resId = R.drawable.ic_pause;
                stringId = R.string.pause;
            } else {
                intent.setAction(ACTION_RESUME_SESSION);
                resId = R.drawable.icon_play;
                stringId = R.string.play;
            }
            builder.addAction(resId, getString(stringId), PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }

        builder.setContentText(null);
        builder.setContentTitle(null);

        builder.setShowWhen(false);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
    }

    private void predownloadNextGuide() {
        Utils.boastMe("Download next session");
    }

    /**
     * Posts a notification that opens MainActivity, and it replaces the ongoing one because both
     * use NOTIFICATION_ID.
     */
    private void showSessionCompletedNotification() {
        String channelId = getString(R.string.default_notification_channel_id);
        LogMe.i(TAG, "showSessionCompletedNotification");

        PendingIntent contentIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setContentTitle("Title - complete");
        builder.setWhen(System.currentTimeMillis());
        builder.setContentIntent(contentIntent);

        Notification n = builder.build();
        // Clearing defaults turns off the default sound, vibration and lights for this
        // notification.
        n.defaults = 0;
        // FLAG_NO_CLEAR keeps a clear-all from dismissing the notification.
        n.flags |= Notification.FLAG_NO_CLEAR;

        NotificationManager nManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // From Android O on, a notification needs its channel to exist before notify.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "Aware Service", importance);
            nManager.createNotificationChannel(notificationChannel);
        }

        nManager.notify(NOTIFICATION_ID, n);

    }

    protected void broadcastStatus(AudioStatus status) {
        if(status != AudioStatus.Tick){
            LogMe.i(TAG, "broadcastStatus: " + status + " Guide: " + mCurrentTrack);
        }
        

        // The snapshot takes the current track, the duration and the position held in the service
        // fields.
        SessionStatus sessionStatus = new SessionStatus(status, mCurrentTrack, mCurrentGuideDuration, mCurrentGuidePosition);

        // Refreshes the notification in its non-playing form when playback stops or starts
        // buffering.
        if (status == AudioStatus.Stopped || status == AudioStatus.Preparing) {
            showSessionNotification(false);
        }
    }

    /**
     * Returns the builder unbuilt, so callers can still change it; the actions depend on whether a
     * session is in progress.
     */
    public NotificationCompat.Builder buildSessionNotification() {
        String channelId = getString(R.string.default_notification_channel_id);

        PendingIntent contentIntent = PendingIntent.getActivity(getBaseContext(), NOTIFICATION_ID, new Intent(getBaseContext(), MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getBaseContext(), channelId);
        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentIntent(contentIntent);

        if (isInSession()) {
            buildSessionNotificationView(builder);
        } else {
            Intent intent = new Intent(this, AudioService.class);
            intent.setAction(ACTION_STOP);
            builder.setContentTitle("Title");
            builder.setContentText("Text");
            builder.addAction(R.drawable.ic_stat_stop, "Stop", PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }

        return builder;
    }

    public Track getCurrentGuide() {
        return mCurrentTrack;
    }

    @Override
    public int getElapsedTime() {
        return mCurrentGuidePosition;
    }

    @Override
    public boolean isInSession() {
        // A session exists only while both the player and a current track are set.
        return mPlayer != null && mCurrentTrack != null;
    }

    @Override
    public boolean isSessionPlaying() {
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        LogMe.i(TAG, "AudioService created");

        mPreferences = AwareApplication.singleton.getAmbiencePreferences();
        mHandler = new Handler();
        // The session player gets all three listeners, while the ambient player below gets only a
        // PlayerListener.
        mPlayer = new UniversalAudioPlayer(this, mHandler, false);
        mPlayer.setPlayerListener(mSessionPlayerListener);
        mPlayer.setOnInfoListener(mSessionPlayerInfoListener);
        mPlayer.setOnErrorListener(mSessionPlayerErrorListener);

        mAmbiancePlayer = new UniversalAudioPlayer(this, mHandler, true);
        mAmbiancePlayer.setPlayerListener(mAmbiancePlayerListener);

        // Runs after both players exist, so both receive their starting volumes.
        setVolumeMix(mVolumeMix);
    }

    @Override
    public void onDestroy() {
        LogMe.i(TAG, "onDestroy");
        super.onDestroy();

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
        // Removes pending runnables such as a delayed stopSelf or stopBackground before the
        // players are released, so none of them runs against a released player.
        mHandler.removeCallbacksAndMessages(null);
        mPlayer.release();
        mAmbiancePlayer.release();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or one without an action starts the service without doing anything.
        if (intent != null && intent.getAction() != null) {

            String action = intent.getAction();
            LogMe.i(TAG, "onStartCommand " + action);

            if (action.equals(ACTION_RESUME_SESSION)) {
                resumeSession();
                return START_NOT_STICKY;
            } else if (action.equals(ACTION_PAUSE_SESSION)) {
                pauseSession();
                return START_NOT_STICKY;
            } else if (action.equals(ACTION_STOP)) {
                // Stop falls through to the shared return; stopAll ends playback and then stops
                // the service.
                stopAll();
            }
        }

        return START_NOT_STICKY;

    }

    @Override
    public void pauseSession() {
        // Read before pausing, so Paused is only broadcast when the session really was playing.
        boolean playing = mPlayer.isPlaying();
        mAmbiancePlayer.pause();
        mPlayer.pause();
        showSessionNotification(false);

        if (playing) {
            broadcastStatus(AudioStatus.Paused);
        }
    }

    @Override
    public void resumeSession() {
        // Without a track there is nothing to resume, so the ambience is left untouched as well.
        if (mCurrentTrack == null) {
            return;
        }

        mAmbiancePlayer.resume();
        mPlayer.resume();
        showSessionNotification(true);

    }

    @Override
    public void rewind(int jumpTime) {
        if (mPlayer != null) {
            mPlayer.rewind(jumpTime);
        }
    }

    @Override
    public void setVolumeMix(float mix) {
        // Maps the mix into the 0.1 - 0.9 range.
        mVolumeMix = (0.8f * mix) + 0.1f;
        if (mAmbiancePlayer != null) {
            // The ambience gets the raw mix and the session its complement, e.g. mix 0.8 gives
            // ambience 0.8 and session about 0.2, while mVolumeMix keeps the mapped 0.74.
            mAmbiancePlayer.setVolume(mix);
        }
        if (mPlayer != null) {
            mPlayer.setVolume(1 - mix);
        }
    }

    @Override
    public void startBackground(Ambience ambience) {
        // Does nothing for a null ambience or when ambient sound is disabled in the preferences.
        if (ambience == null || !mPreferences.isAmbientSoundEnabled()) {
            return;
        }

        if (ambience.getAmbienceUri() != null) {
            mAmbiancePlayer.start(Uri.parse(ambience.getAmbienceUri()));
        }

        // Shown even when the ambience has no URI and nothing starts playing.
        showSessionNotification(true);
    }

    public void startSession(Track track) {
        mCurrentTrack = track;
        mCurrentGuidePosition = 0;
        int duration = mCurrentTrack.getDuration();
        // The track duration is scaled by 1000, e.g. 600 becomes 600000, and the track must not be
        // null.
        mCurrentGuideDuration = duration * 1000;

        String guide = mCurrentTrack.getTrackFilePath();
        mPlayer.start(Uri.parse(guide), true);
        showSessionNotification(true);
    }

    @Override
    public void stopAll() {
        stopAll(StopStyle.Immediate);
    }

    public void stopAll(StopStyle style) {
        LogMe.i(TAG, "stopAll " + style);
        stopSession(style);
        stopBackground(style);

        // Immediate posts stopSelf with no delay but still through the Handler, so it runs after
        // the current call returns; other styles wait STOP_DELAY so the players have time to stop.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopSelf();
            }
        }, style == StopStyle.Immediate ? 0 : STOP_DELAY);
    }

    @Override
    public void stopBackground() {
        // Without a style argument the ambience is stopped with Fade.
        stopBackground(StopStyle.Fade);
    }

    public void stopBackground(StopStyle style) {
        LogMe.i(TAG, "stopBackground " + style);
        mAmbiancePlayer.stop();
    }

    @Override
    public void stopSession() {
        // Without a style argument the session is stopped at once.
        stopSession(StopStyle.Immediate);
    }

    public void stopSession(StopStyle style) {
        LogMe.i(TAG, "stopSession " + style);
        mPlayer.stop();
        broadcastStatus(AudioStatus.Stopped);
        // The ambience is resumed after the session stops, so the background sound keeps playing
        // after a guide ends or errors.
        mAmbiancePlayer.resume();
    }
    private void showSessionNotification(boolean playing) {


    }

}
