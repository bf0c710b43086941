/*
 * Plays one streamed audio track from a service that is both started and bound, shows an ongoing
 * notification with pause or resume and stop actions, and reports state changes to an optional
 * registered listener. onStartCommand takes the track from the intent's "model" extra, sets up the
 * media session (Lollipop and later) and the MediaPlayer, installs a shared play/pause handler in
 * PlayerConstants, then routes any ACTION_PLAY, ACTION_PAUSE or ACTION_STOP intent through the
 * session's transport controls. The player prepares asynchronously: onPrepared starts playback,
 * posts the notification and, the first time, starts a one-second timer whose ticks send position,
 * duration and percentage to PlayerConstants.PROGRESSBAR_HANDLER. Completion, an error, the stop
 * action or a session stop remove the notification and stop the service, and onDestroy releases
 * the player, timer and session.
 */
package com.daltetia.aware.ui.meditation.singles;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.session.MediaSessionManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.daltetia.aware.AwareApplication;
import com.daltetia.aware.R;
import com.daltetia.aware.ui.meditation.singles.details.ModelTrack;
import com.daltetia.aware.utils.PlayerConstants;
import com.daltetia.aware.utils.Utils;
import com.daltetia.aware.utils.constants.AppConfig;
import com.daltetia.aware.utils.log.LogMe;

import java.util.Timer;
import java.util.TimerTask;

public class SinglesPlayerService extends Service implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener {

    /**
     * These action strings come back to this service through the notification's PendingIntents and
     * are matched case-insensitively in handleIncomingActions.
     */
    public static final String ACTION_PLAY = "com.daltetia.aware.ui.meditation.singles.ACTION_PLAY";
    public static final String ACTION_PAUSE = "com.daltetia.aware.ui.meditation.singles.ACTION_PAUSE";
    public static final String ACTION_STOP = "com.daltetia.aware.ui.meditation.singles.ACTION_STOP";
    /**
     * One fixed id, so each buildNotification call replaces the same notification and
     * removeNotification cancels it.
     */
    private static final int NOTIFICATION_ID = 101;

    private MediaPlayer mediaPlayer;
    /**
     * Milliseconds saved by pauseMedia and sought to by resumeMedia; set back to 0 when another
     * track replaces the current one.
     */
    private int resumePosition;
    /**
     * Set only inside initMediaSession, so onStartCommand treats a non-null value as one-time
     * setup being done; below Lollipop it stays null and that setup block runs on every start.
     */
    private MediaSessionManager mediaSessionManager;
    private MediaSessionCompat mediaSession;
    /**
     * Controller side of mediaSession; calls on it reach the callback installed in
     * initMediaSession.
     */
    private MediaControllerCompat.TransportControls transportControls;
    /**
     * Set by registerListener and cleared by unRegisterListener; every call site checks for null
     * because playback goes on while no client is bound.
     */
    private ServiceInteractor interactor; //ServiceInteractor callbacks
    private int currentApiVersion;
    /**
     * Created in onCreate, scheduled in the first onPrepared and cancelled in onDestroy.
     */
    private Timer timer;
    private final IBinder iBinder = new LocalBinder();
    private boolean ongoingCall = false;
    /**
     * Records whether onPrepared has run before, so the progress timer is scheduled only once per
     * service.
     */
    private boolean onBufferComplete = false;
    /**
     * True from onPrepared until a track switch; resumeMedia and the progress handler do nothing
     * while it is false, since the player cannot start or report a duration before preparation.
     */
    private boolean isMediaPlayerPrepared = false;
    private ModelTrack activeAudio; //The active audio item to play

    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the same LocalBinder, which hands out this instance directly, so
        // clients must run in the same process.
        return iBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        currentApiVersion = Build.VERSION.SDK_INT;
        timer = new Timer();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The track is taken from the "model" extra on the first start. Later starts without one,
        // such as notification actions, keep the current track; another track replaces it.
        ModelTrack requested = intent != null && intent.getExtras() != null ? (ModelTrack) intent.getExtras().get("model") : null;
        // On the very first start the requested track is taken as is, which is null if the intent
        // carries no "model" extra.
        if (mediaPlayer == null && activeAudio == null) {
            activeAudio = requested;
        } else if (requested != null && activeAudio != null && mediaPlayer != null
                && !String.valueOf(requested.getUrl()).equals(activeAudio.getUrl())) {
            // Comparing by URL means sending the same track again does not restart it;
            // String.valueOf turns a null requested URL into "null" instead of throwing.
            activeAudio = requested;
            resumePosition = 0;
            // Cleared before preparing the new track so play requests during preparation are
            // ignored until onPrepared.
            isMediaPlayerPrepared = false;
            // Runs before initMediaPlayer so the session shows the new title while the track is
            // still preparing.
            updateMetaData();
            initMediaPlayer();
        }
        if (mediaSessionManager == null) {
            try {
                if (currentApiVersion >= Build.VERSION_CODES.LOLLIPOP) {
                    initMediaSession();
                }
                initMediaPlayer();
                // Stored in a shared static slot so other code can post play or pause as strings;
                // the text is compared with the localized R.string.play and R.string.pause values
                // and anything else is ignored. Created on the thread running onStartCommand, so
                // its callbacks run there.
                PlayerConstants.PLAY_PAUSE_HANDLER = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        String message = (String) msg.obj;
                        // Requests arriving before the player exists are dropped.
                        if (mediaPlayer == null) {
                            return false;
                        }
                        if (message.equalsIgnoreCase(getResources().getString(R.string.play))) {
                            resumeMedia();
                            buildNotification(PlaybackStatus.PLAYING);
                        } else if (message.equalsIgnoreCase(getResources().getString(R.string.pause))) {
                            pauseMedia();
                            buildNotification(PlaybackStatus.PAUSED);
                        }
                        return false;
                    }
                });
            } catch (RemoteException e) {
                e.printStackTrace();
                // A failed session setup stops the service, but this intent's action is still
                // handled below.
                stopSelf();
            }
        }

        // Runs after setup so transportControls has been created by the time an action is
        // forwarded.
        handleIncomingActions(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Unbinding removes the notification even while audio is still playing.
        removeNotification();
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            // Stopping before release lets the listener hear onStopped while the player is still
            // usable.
            stopMedia();
            mediaPlayer.release();
        }
        // Cancelling the timer ends the one-second progress ticks; no tick is queued after this.
        timer.cancel();
        if (mediaSession != null) {
            mediaSession.release();
        }
        removeNotification();
        // Restores the ambience sound volume only when ambient sound is enabled and not set to
        // silent.
        if (AwareApplication.singleton.getAmbiencePreferences().isAmbientSoundEnabled() && !AwareApplication.singleton.getAmbiencePreferences().isSilent()) {
            AwareApplication.singleton.getSoundManager().resetVolume();
        }
    }

    //=============================== MEDIA PLAYER HELPER METHODS ================================//

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        LogMe.i("Buffering", "Buffering at " + percent);
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        //Invoked indicating the completion of a seek operation.
    }

    /**
     * Runs at the natural end of playback, after an error, and from handleIncomingActions for
     * ACTION_STOP; in each case the service stops itself, and it is destroyed once no client
     * remains bound.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        //Invoked when playback of a media source has completed.
        stopMedia();

        //stop the service
        removeNotification();
        stopSelf();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        //Invoked when there has been an error during an asynchronous operation.
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                Log.d("MediaPlayer Error", "MEDIA ERROR SERVER DIED " + extra);
                break;
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                Log.d("MediaPlayer Error", "MEDIA ERROR NOT VALID FOR PROGRESSIVE PLAYBACK " + extra);
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                Log.d("MediaPlayer Error", "MEDIA ERROR UNKNOWN " + extra);
                break;
        }
        // Returning false tells MediaPlayer the error was not handled, so it goes on to call
        // onCompletion, which removes the notification and stops the service.
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        //Invoked to communicate some info.
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                LogMe.i("Buffering", "Buffering start");
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                LogMe.i("Buffering", "Buffering end");
                break;
        }
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // After a fresh preparation playback starts at position 0; resumePosition is not applied
        // here.
        playMedia();

        // Example: the first preparation sees onBufferComplete false, so firstPrepare is true and
        // the timer starts; after a track switch the flag is already true and the running timer
        // keeps ticking for the new track.
        boolean firstPrepare = !onBufferComplete;
        onBufferComplete = true;
        buildNotification(PlaybackStatus.PLAYING);
        isMediaPlayerPrepared = true;
        // Starts one progress tick every 1000 ms with no initial delay, once per service; the
        // ticks stop only when timer.cancel() runs in onDestroy.
        if (firstPrepare)
            timer.scheduleAtFixedRate(new MainTask(), 0, 1000);
    }

    private void initMediaPlayer() {
        if (mediaPlayer == null)
            mediaPlayer = new MediaPlayer();

        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnInfoListener(this);

        // reset returns a reused player to the idle state, the only state where setDataSource is
        // allowed, which is what lets a track switch reuse this player.
        mediaPlayer.reset();
        try {
            // A null track, a null or bad URL and a failing setDataSource all throw here and end
            // in the catch below.
            mediaPlayer.setDataSource(getApplicationContext(), Uri.parse(activeAudio.getUrl()));
            // prepareAsync() returns at once; onPrepared or onError reports the result.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // Reports to Crashlytics only when AppConfig.IS_DEBUG is false, adding the track name
            // when it is known.
            if (!AppConfig.IS_DEBUG) {
                if (activeAudio != null && activeAudio.getName() != null)
                    Crashlytics.log("Issue with data in " + activeAudio.getName());
                Crashlytics.logException(e);
            }
            e.printStackTrace();
            stopSelf();
        }
    }

    private void playMedia() {
        try {
            // The isPlaying check keeps a second call from restarting playback or repeating
            // onPlaying; exceptions are only printed.
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                if (interactor != null) interactor.onPlaying();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopMedia() {
        // With no player there is nothing to stop and the listener is not told; otherwise
        // onStopped fires even if playback was already idle.
        if (mediaPlayer == null) return;
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            if (interactor != null) interactor.onStopped();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void pauseMedia() {
        // Acts only while playing, so resumePosition holds the position at the moment of pausing
        // and a second pause leaves it unchanged.
        if (mediaPlayer.isPlaying()) {
            try {
                mediaPlayer.pause();
                resumePosition = mediaPlayer.getCurrentPosition();
                if (interactor != null) interactor.onPaused();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void resumeMedia() {
        // Still preparing: onPrepared starts playback.
        if (!isMediaPlayerPrepared) return;
        try {
            if (!mediaPlayer.isPlaying()) {
                // Example: paused at 42000 ms, a resume seeks to 42000 and then starts, continuing
                // from where it stopped.
                mediaPlayer.seekTo(resumePosition);
                mediaPlayer.start();
                if (interactor != null) interactor.onPlaying();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //====================================== MEDIA SESSION =============================================//

    private void initMediaSession() throws RemoteException {
        // Repeated calls return here; setting mediaSessionManager below is the marker
        // onStartCommand checks.
        if (mediaSessionManager != null) return;

        mediaSessionManager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
        // Create a new MediaSession
        mediaSession = new MediaSessionCompat(getApplicationContext(), "AudioPlayer");
        //Get MediaSessions transport controls
        transportControls = mediaSession.getController().getTransportControls();
        //set MediaSession -> ready to receive media commands
        mediaSession.setActive(true);
        //indicate that the MediaSession handles transport control commands
        // through its MediaSessionCompat.Callback.
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        //Set mediaSession's MetaData
        updateMetaData();

        // Attach Callback to receive MediaSession updates
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPlay() {
                super.onPlay();
                // Reached through transportControls.play from the notification's play action, and
                // rebuilds the notification to show the pause button.
                resumeMedia();
                buildNotification(PlaybackStatus.PLAYING);
            }

            @Override
            public void onPause() {
                super.onPause();
                pauseMedia();
                buildNotification(PlaybackStatus.PAUSED);
            }

            @Override
            public void onStop() {
                super.onStop();
                // Only removes the notification and stops the service; the player itself is
                // stopped in onCompletion or onDestroy.
                removeNotification();
                //Stop the service
                stopSelf();
            }

            @Override
            public void onSeekTo(long position) {
                // Calls only the superclass; seeking from the screen goes through seekPlayer
                // instead.
                super.onSeekTo(position);
            }
        });
    }

    private void updateMetaData() {
        // The bitmap is decoded on every call; with no session yet this does nothing, which is why
        // initMediaSession calls it right after creating the session.
        Bitmap albumArt = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_notification);
        // Update the current metadata
        if (mediaSession != null) {
            mediaSession.setMetadata(new MediaMetadataCompat.Builder()
                    .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, albumArt)
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "Aware - Singles")
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, activeAudio != null && activeAudio.getDescription() != null ? activeAudio.getDescription() : "")
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, activeAudio != null && activeAudio.getName() != null ? activeAudio.getName() : "")
                    .build());
        }
    }

    //================================= PLAYBACK NOTIFICATION ===========================================//
    private void buildNotification(PlaybackStatus playbackStatus) {

        // Kept when playbackStatus matches neither case below, in which case the first action also
        // has a null PendingIntent.
        int notificationAction = R.drawable.ic_pause;//needs to be initialized
        PendingIntent play_pauseAction = null;
        String CHANNEL_ID = getString(R.string.default_notification_channel_id);

        // Below Lollipop no notification is posted at all.
        if (currentApiVersion >= Build.VERSION_CODES.LOLLIPOP) {

            //Build a new notification according to the current state of the MediaPlayer
            if (playbackStatus == PlaybackStatus.PLAYING) {
                // The number given to playbackAction picks the intent (0 play, 1 pause, 2 stop)
                // and also serves as its request code.
                notificationAction = R.drawable.ic_stat_pause;
                //create the pause action
                play_pauseAction = playbackAction(1);
            } else if (playbackStatus == PlaybackStatus.PAUSED) {
                notificationAction = R.drawable.ic_stat_play_arrow;
                //create the play action
                play_pauseAction = playbackAction(0);
            }

            Bitmap largeIcon = BitmapFactory.decodeResource(getResources(),
                    R.drawable.ic_notification);

            // Create a new Notification
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setShowWhen(false)
                    // Set the large and small icons
                    .setLargeIcon(largeIcon)
                    .setSmallIcon(R.drawable.ic_notification)
                    // Set Notification content information
                    .setContentTitle("Singles")
                    .setContentText(activeAudio.getName())
                    // Add playback Buttons
                    .addAction(notificationAction,
                            (playbackStatus == PlaybackStatus.PLAYING) ? "Pause" : "Resume", play_pauseAction)
                    .addAction(R.drawable.ic_stat_stop, "Stop",
                            playbackAction(2));
            Notification n = notificationBuilder.build();
            // The ongoing flag keeps the user from swiping the notification away, so it disappears
            // only through removeNotification.
            n.flags = n.flags | Notification.FLAG_ONGOING_EVENT;

            // Get a NotificationManager reference
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Android O and later require the channel before notify; creating it again with the
            // same id does not reset the user's channel settings.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "Aware Service", importance);

                mNotificationManager.createNotificationChannel(notificationChannel);
            }
            // Notify the user
            mNotificationManager.notify(NOTIFICATION_ID, n);
        }
    }

    /**
     * Builds an intent aimed back at this service for play, pause or stop; any other number yields
     * null.
     */
    private PendingIntent playbackAction(int actionNumber) {
        Intent playbackAction = new Intent(this, SinglesPlayerService.class);
        switch (actionNumber) {
            case 0:
                // Play
                playbackAction.setAction(ACTION_PLAY);
                return PendingIntent.getService(this, actionNumber, playbackAction,0);
            case 1:
                // Pause
                playbackAction.setAction(ACTION_PAUSE);
                return PendingIntent.getService(this, actionNumber, playbackAction,0);
            case 2:
                // Stop
                playbackAction.setAction(ACTION_STOP);
                return PendingIntent.getService(this, actionNumber, playbackAction,0);
            default:
                break;
        }
        return null;
    }

    private void removeNotification() {
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling an id that is not showing does nothing.
        notificationManager.cancel(NOTIFICATION_ID);
    }

    /**
     * Handles the play, pause and stop actions sent to the service.
     */
    private void handleIncomingActions(Intent playbackAction) {
        // Intents without an action, such as the start that only carries the track, end here.
        if (playbackAction == null || playbackAction.getAction() == null) return;

        String actionString = playbackAction.getAction();
        if (actionString.equalsIgnoreCase(ACTION_PLAY)) {
            // The session callback resumes playback and rebuilds the notification; the listener is
            // then told directly as well.
            transportControls.play();
            if (interactor != null) interactor.onPlaying();
        } else if (actionString.equalsIgnoreCase(ACTION_PAUSE)) {
            transportControls.pause();
            if (interactor != null) interactor.onPaused();
        } else if (actionString.equalsIgnoreCase(ACTION_STOP)) {
            // The session callback removes the notification and stops the service, onCompletion
            // stops playback, and the STOP_HANDLER message with what 0 and object 0 tells the
            // screen to reset its views.
            transportControls.stop();
            Utils.resetDndSettingsIfEnabled();
            onCompletion(mediaPlayer);
            if (interactor != null) interactor.onStopped();
            //Reset all views
            PlayerConstants.STOP_HANDLER.sendMessage(PlayerConstants.STOP_HANDLER.obtainMessage(0, 0));
        }
    }

    /**
     * The value goes straight to seekTo, so it is in milliseconds; while paused or preparing the
     * request is ignored.
     */
    public void seekPlayer(int progress) {
        if (mediaPlayer != null && mediaPlayer.isPlaying())
            mediaPlayer.seekTo(progress);
    }

    /**
     * Holds a single listener; registering another replaces the previous one.
     */
    public void registerListener(ServiceInteractor interactor) {
        this.interactor = interactor;
    }

    public void unRegisterListener() {
        this.interactor = null;
    }

    /**
     * Callbacks this service makes to its one registered listener when playback state changes.
     */
    public interface ServiceInteractor {

        void onPlaying();

        void onPaused();

        void onStopped();

        void onCompleted();
    }

    /**
     * getService returns the running instance so bound clients can call seekPlayer and
     * registerListener directly.
     */
    public class LocalBinder extends Binder {
        public SinglesPlayerService getService() {
            return SinglesPlayerService.this;
        }
    }

    // handler to update the SeekBar
    private final Handler handler = new Handler() {
        // Created with the service on its main thread, so player reads happen there while
        // MainTask's timer thread only posts an empty message.
        @Override
        public void handleMessage(Message msg) {
            // Ticks before preparation are skipped, since getDuration has no valid value until
            // then.
            if (mediaPlayer == null || !isMediaPlayerPrepared) return;
            try {
                int totalDuration = mediaPlayer.getDuration();
                int currentPosition = mediaPlayer.getCurrentPosition();

                // Getting Percentage
                int progress = currentPosition * 100 / totalDuration;

                // The receiver reads position, duration and percentage in this order, so the array
                // order must not change.
                Integer[] params = {currentPosition, totalDuration, progress};
                // sending data to handler
                PlayerConstants.PROGRESSBAR_HANDLER.sendMessage(PlayerConstants.PROGRESSBAR_HANDLER
                        .obtainMessage(0, params));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private class MainTask extends TimerTask {
        public void run() {
            // Runs on the timer's own thread and only posts a message, leaving all player access
            // to the handler.
            handler.sendEmptyMessage(0);
        }
    }
}
