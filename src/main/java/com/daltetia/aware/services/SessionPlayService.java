/*
 * Plays the audio item that PlayerConstants.SONGS_LIST and SONG_NUMBER select, through one static
 * MediaPlayer, and keeps the service in the foreground with a custom play/pause notification.
 * onCreate must run first because it creates the player and the Timer. onStartCommand then stores
 * the start intent and its session bundle, starts playback, and installs the song-change and
 * play/pause Handlers in PlayerConstants so other components can drive the player. A one-second
 * Timer sends position, duration and percent to PlayerConstants.PROGRESSBAR_HANDLER. When playback
 * completes, course progress is recorded through Controller, MainActivity is opened with the
 * session bundle, and the service stops itself, which releases the player in onDestroy.
 */
package com.daltetia.aware.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.media.RemoteControlClient.MetadataEditor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.crashlytics.android.Crashlytics;
import com.daltetia.aware.AwareApplication;
import com.daltetia.aware.Controller;
import com.daltetia.aware.R;
import com.daltetia.aware.model.CourseType;
import com.daltetia.aware.receiver.SessionNotificationBroadcast;
import com.daltetia.aware.ui.MainActivity;
import com.daltetia.aware.ui.player.AudioPlayerActivity;
import com.daltetia.aware.utils.AwareSharedPrefs;
import com.daltetia.aware.utils.AwareTracker;
import com.daltetia.aware.utils.MediaItem;
import com.daltetia.aware.utils.PlayerConstants;
import com.daltetia.aware.utils.UtilFunctions;
import com.daltetia.aware.utils.Utils;
import com.daltetia.aware.utils.constants.AppConfig;
import com.daltetia.aware.utils.log.LogMe;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class SessionPlayService extends Service implements AudioManager.OnAudioFocusChangeListener {
    /**
     * Broadcast action strings; setListeners wraps NOTIFY_DELETE, NOTIFY_PAUSE and NOTIFY_PLAY in
     * PendingIntents for the notification buttons.
     */
    public static final String NOTIFY_PREVIOUS = "com.daltetia.audioplayer.previous";
    public static final String NOTIFY_DELETE = "com.daltetia.audioplayer.delete";
    public static final String NOTIFY_PAUSE = "com.daltetia.audioplayer.pause";
    public static final String NOTIFY_PLAY = "com.daltetia.audioplayer.play";
    public static final String NOTIFY_NEXT = "com.daltetia.audioplayer.next";
    public static final String NOTIFY_SHOW_PLAYER = "com.daltetia.audioplayer.showplayer";
    /**
     * Static so it outlives a single call; playSong replaces it for each item and onDestroy
     * cancels the current one.
     */
    private static Timer timer;
    /**
     * Public and static so the static helpers seekTo and getMaxDuration can reach it; it is null
     * again after onDestroy, which every user here checks.
     */
    public static MediaPlayer mp;
    AudioManager audioManager;
    String LOG_CLASS = "SongService";
    /**
     * Reusing one ID makes each startForeground call replace the previous notification instead of
     * adding another.
     */
    int NOTIFICATION_ID = 1111;
    /**
     * Filled from the session bundle in moveOnToNext; if that bundle is null they keep their
     * earlier values, false on a fresh service.
     */
    private boolean isPreviousSession = false, isLastSession = false;
    /**
     * Last intent passed to onStartCommand, read later by the completion listener and
     * moveOnToNext, so a new start command changes what completion records.
     */
    private Intent intent;
    /**
     * Both flags are set once in onCreate and decide whether lock-screen controls and the big
     * notification layout are touched anywhere below.
     */
    private static boolean currentVersionSupportLockScreenControls = false;
    private static boolean currentVersionSupportBigNotification = false;


    @Override
    public void onCreate() {

        // The player must exist before onStartCommand, since playSong calls mp.reset without a
        // null check.
        mp = new MediaPlayer();
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        currentVersionSupportBigNotification = UtilFunctions.currentVersionSupportBigNotification();
        currentVersionSupportLockScreenControls = UtilFunctions.currentVersionSupportLockScreenControls();
        // An initial Timer lets the first playSong and onDestroy call cancel() without a null
        // check.
        timer = new Timer();
        // Fires when the current item plays to its end, not when the user stops it.
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {

                // The extras arrive as strings and Integer.valueOf throws if one is not numeric.
                // Integer == int unboxes, so these compare values. Only day 1 of
                // "foundation" at 0 percent sets the flag.
                if (intent != null
                        && intent.hasExtra("coursePercentage") && intent.hasExtra("currentDay")
                        && Integer.valueOf(intent.getStringExtra("coursePercentage")) == 0
                        && Integer.valueOf(intent.getStringExtra("currentDay")) == 1
                        && "foundation".equals(intent.getStringExtra("courseKey"))) {
                    // First session of the foundation course completed
                    AwareSharedPrefs.getDefaultSharedPprefs().edit().putBoolean("first_time_play_session_completed", true).apply();
                }
                // Runs after every completion whether or not the first-session flag above was set.
                showFeedback();

            }
        });

        super.onCreate();
    }

    /**
     * Order matters: progress is recorded by moveOnToNext before the feedback screen opens, and
     * stopSelf comes last so the player is still alive while its position is read for tracking.
     */
    private void showFeedback() {


        Utils.resetDndSettingsIfEnabled();
        AudioPlayerActivity.updateProfileStats();
        moveOnToNext();
        if (extras != null) {
            // Whitespace becomes underscores, so "Deep Rest" is sent as "Deep_Rest". The tracked
            // value is whole minutes by integer division: a position of 754000 ms gives 754 s,
            // then 12 minutes.
            String audioName = extras.getString("file_name", "").replaceAll("\\s", "_");
            //Track the time
            AwareTracker.sendGA(null, "Player", "Clicked Stop", audioName,
                    (long) mp.getCurrentPosition() / 1000 / 60);

            // show the feedback page
            Intent feedbackImanIntent = new Intent(this, MainActivity.class);
            Bundle feedbackBundle = new Bundle();
            feedbackBundle.putBoolean("flag_update_firebase", extras.getBoolean("flag_update_firebase"));
            feedbackBundle.putBoolean("flag_is_last_session", extras.getBoolean("flag_is_last_session"));
            feedbackBundle.putString("file_name", audioName);

            // MainActivity receives the same bundle the service was started with, under the same
            // "session_bundle" key onStartCommand read it from.
            feedbackImanIntent.putExtra("session_bundle", extras);
            // A Service has no activity task, so NEW_TASK is required to start an activity from
            // it; CLEAR_TOP reuses an existing MainActivity and closes the activities above it.
            feedbackImanIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // commit writes synchronously, so the "current_session" preferences are empty before
            // MainActivity starts.
            getSharedPreferences("current_session", MODE_PRIVATE).edit().clear().commit();

            startActivity(feedbackImanIntent);

        } else {
            Intent feedbackImanIntent = new Intent(this, MainActivity.class);
            feedbackImanIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(feedbackImanIntent);
        }


        // Removes the notification (true) before stopping; stopSelf then leads to onDestroy, which
        // releases the player.
        stopForeground(true);
        stopSelf();
    }

    /**
     * Session bundle from the latest start intent; null when that intent carried none.
     */
    Bundle extras;

    /**
     * All course values arrive as string extras and are parsed here. Course-type sessions update
     * the course percentage when this is the last session on its final day, or when the session is
     * not a previous one and the percentage is below 100. Any other type advances the daily guide
     * day unless it is a previous session.
     */
    private void moveOnToNext() {
        if (extras != null) {
            isPreviousSession = extras.getBoolean("flag_update_firebase");
            isLastSession = extras.getBoolean("flag_is_last_session");

        }

        if (intent != null && intent.hasExtra("courseDuration") && intent.hasExtra("coursePercentage") &&
                intent.hasExtra("currentDay") && intent.hasExtra("courseType")) {
            Integer courseDuration = Integer.valueOf(intent.getStringExtra("courseDuration")),
                    coursePercentage = Integer.valueOf(intent.getStringExtra("coursePercentage")),
                    currentDay = Integer.valueOf(intent.getStringExtra("currentDay"));

            if (Integer.valueOf(intent.getStringExtra("courseType")) == CourseType.TYPE_COURSE) {
                if (isLastSession && currentDay == courseDuration)
                    Controller.getInstance().updateCoursePercentage(isPreviousSession, courseDuration);
                else if (!isPreviousSession) {
                    if (coursePercentage != null && coursePercentage < 100) {
                        LogMe.i("", "urrentPercentage => " + coursePercentage);
                        Controller.getInstance().updateCoursePercentage(isPreviousSession, courseDuration);
                    } else if (coursePercentage < 100) {
                        LogMe.i("", "percentage => " + coursePercentage);
                        Controller.getInstance().updateCoursePercentage(isPreviousSession, courseDuration);
                    }
                }
            } else {
                if (!isPreviousSession) {
                    LogMe.i("", "isPreviousSession => " + isPreviousSession);
                    Controller.getInstance().updateCurrentDay(CourseType.TYPE_DAILY_GUIDE, courseDuration);
                }
            }
        } else if (!AppConfig.IS_DEBUG) {
            AwareTracker.trackMPEvent(null, "Error_Exception", null);
            Crashlytics.logException(new Throwable("moveOnToNext() Intent was null"));
        }


    }

    /**
     * Seeking is applied only while playing; a request made while paused or stopped is dropped.
     */
    public static void seekTo(int val) {
        if (mp != null) {
            if (mp.isPlaying()) {
                mp.seekTo(val);
            }
        }
    }

    /**
     * Duration in milliseconds, or 0 once the player has been released.
     */
    public static int getMaxDuration() {
        if (mp != null) {
            return mp.getDuration();
        } else return 0;
    }

    /**
     * Binding is not supported; the service is driven only by start commands and the static
     * Handlers.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Every step runs inside one try, so a missing list, an out-of-range SONG_NUMBER or a null
     * bundle is only printed, and START_STICKY is still returned.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        this.intent = intent;
        try {
            PlayerConstants.SONGS_LIST.size();
            final MediaItem songs = PlayerConstants.SONGS_LIST.get(PlayerConstants.SONG_NUMBER);
            if (currentVersionSupportLockScreenControls)
                RegisterRemoteClient();

            // Replaced on each start command, so the most recent command's bundle is the one used
            // at completion.
            extras = intent.getBundleExtra("session_bundle");
            String path = songs.getPath();
            playSong(path, songs);
            newNotification();
            // Senders set PlayerConstants.SONG_NUMBER first and then send any message; the handler
            // re-reads the list at that index, refreshes the notification and plays that item on
            // the thread that ran onStartCommand.
            PlayerConstants.SONG_CHANGE_HANDLER = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    MediaItem songs = PlayerConstants.SONGS_LIST.get(PlayerConstants.SONG_NUMBER);
                    String path = songs.getPath();
                    newNotification();
                    try {
                        playSong(path, songs);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            });

            // msg.obj must be a non-null String; it is matched case-insensitively against the play
            // and pause string resources, and any other text only refreshes the notification.
            PlayerConstants.PLAY_PAUSE_HANDLER = new Handler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    String buTag = (String) msg.obj;
                    // After onDestroy the player is null, so late button messages are ignored.
                    if (mp == null) {
                        return false;
                    }

                    if (buTag.equalsIgnoreCase(getResources().getString(
                            R.string.play))) {
                        PlayerConstants.SONG_PAUSED = false;
                        if (currentVersionSupportLockScreenControls)
                            remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
                        mp.start();
                    } else if (buTag.equalsIgnoreCase(getResources()
                            .getString(R.string.pause))) {
                        PlayerConstants.SONG_PAUSED = true;
                        if (currentVersionSupportLockScreenControls)
                            remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
                        mp.pause();
                    }

                    // Rebuilt after the state change because newNotification chooses which button
                    // to show from SONG_PAUSED.
                    newNotification();
                // Update changes to UI
                    try {
                        LogMe.i("", "AudioPlayerActivity.changeButton()");
                        // Any exception from the activity's static update is swallowed, so the
                        // state change and notification above still stand.
                        AudioPlayerActivity.toggleButton(PlayerConstants.SONG_PAUSED);
                    }catch (Exception exp){
                        //Ignore exception

                    }
                    Log.d("TAG", "TAG Pressed: " + buTag);
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return START_STICKY;
    }

    /**
     * Builds a base notification with NotificationCompat, then swaps in the two custom RemoteViews
     * layouts. Title, album text, artwork and the visible play or pause button all come from the
     * current list item and SONG_PAUSED.
     */
    private void newNotification() {
        String idNotification = getString(R.string.default_notification_channel_id);
        // Using RemoteViews to bind custom layouts into Notification
        String songName = PlayerConstants.SONGS_LIST.get(PlayerConstants.SONG_NUMBER).getTitle();
        String albumName = PlayerConstants.SONGS_LIST.get(PlayerConstants.SONG_NUMBER).getAlbum();
        RemoteViews views = new RemoteViews(getApplicationContext()
                .getPackageName(), R.layout.custom_notification);
        RemoteViews bigViews = new RemoteViews(getApplicationContext()
                .getPackageName(), R.layout.big_notification);
                Notification notification = new NotificationCompat.Builder(getApplicationContext(), idNotification)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(songName)

                    .build();
        setListeners(views);
        setListeners(bigViews);
        notification.contentView = views;
        if (currentVersionSupportBigNotification) {
            notification.bigContentView = bigViews;
        }

        // Artwork lookup failures are only printed; the notification is still posted, keeping
        // whatever image the layout already has.
        try {
            long albumId = PlayerConstants.SONGS_LIST.get(PlayerConstants.SONG_NUMBER).getAlbumId();
            Bitmap albumArt = UtilFunctions.getAlbumart(
                    getApplicationContext(), albumId);
            if (albumArt != null) {
                notification.contentView.setImageViewBitmap(R.id.imageViewAlbumArt,
                        albumArt);
                if (currentVersionSupportBigNotification) {
                    notification.bigContentView.setImageViewBitmap(R.id.imageViewAlbumArt, albumArt);
                }
            } else {
                notification.contentView.setImageViewResource(R.id.imageViewAlbumArt,
                        R.mipmap.aware_logo);
                if (currentVersionSupportBigNotification) {
                    notification.bigContentView.setImageViewResource(R.id.imageViewAlbumArt,
                            R.mipmap.aware_logo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only one of the two buttons is visible: paused shows Play, playing shows Pause.
        if (PlayerConstants.SONG_PAUSED) {
            notification.contentView.setViewVisibility(R.id.btnPause, View.GONE);
            notification.contentView.setViewVisibility(R.id.btnPlay, View.VISIBLE);
            if (currentVersionSupportBigNotification) {
                notification.bigContentView.setViewVisibility(R.id.btnPause, View.GONE);
                notification.bigContentView.setViewVisibility(R.id.btnPlay, View.VISIBLE);
            }
        } else {
            notification.contentView.setViewVisibility(R.id.btnPause, View.VISIBLE);
            notification.contentView.setViewVisibility(R.id.btnPlay, View.GONE);
            if (currentVersionSupportBigNotification) {
                notification.bigContentView.setViewVisibility(R.id.btnPause, View.VISIBLE);
                notification.bigContentView.setViewVisibility(R.id.btnPlay, View.GONE);
            }
        }

        notification.contentView.setTextViewText(R.id.textSongName, songName);
        notification.contentView.setTextViewText(R.id.textAlbumName, albumName);
        if (currentVersionSupportBigNotification) {
            notification.bigContentView.setTextViewText(R.id.textSongName, songName);
            notification.bigContentView.setTextViewText(R.id.textAlbumName, albumName);

        }

        // Ongoing keeps the notification from being swiped away while the service runs.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        // On Android O and later the channel must exist before startForeground posts to it;
        // recreating an existing channel ID does not add a second channel.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            createNotificationChannel(idNotification, "Aware Service");
        }
        startForeground(NOTIFICATION_ID, notification);
    }

    /**
     * Low importance posts the notification without a sound.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createNotificationChannel(String channelId, String channelName) {
        NotificationChannel chan = new NotificationChannel(channelId,
                channelName, NotificationManager.IMPORTANCE_LOW);
        NotificationManager service = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        service.createNotificationChannel(chan);
    }

    /**
     * All three PendingIntents use request code 0 but different actions, so they stay distinct;
     * FLAG_UPDATE_CURRENT refreshes any existing match instead of creating a new one.
     */
    public void setListeners(RemoteViews view) {
        Intent showAudioPlayer = new Intent(NOTIFY_SHOW_PLAYER);
        Intent delete = new Intent(NOTIFY_DELETE);
        Intent pause = new Intent(NOTIFY_PAUSE);
        Intent play = new Intent(NOTIFY_PLAY);
        PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(),
                0, pause, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.btnDelete, PendingIntent.getBroadcast(
                getApplicationContext(), 0, delete, PendingIntent.FLAG_UPDATE_CURRENT));
        view.setOnClickPendingIntent(R.id.btnPause, pi);
        view.setOnClickPendingIntent(R.id.btnPlay, PendingIntent.getBroadcast(
                getApplicationContext(), 0, play, PendingIntent.FLAG_UPDATE_CURRENT));
    }


    /**
     * The player is nulled after release so the static helpers and Handlers see that playback is
     * over.
     */
    @Override
    public void onDestroy() {
        if (mp != null) {
            mp.stop();
            mp.release();
            mp = null;
        }
        timer.cancel();
        // Gives back the focus that UpdateMetadata requested.
        audioManager.abandonAudioFocus(this);
        if (remoteControlClient != null) {
            audioManager.unregisterRemoteControlClient(remoteControlClient);
            audioManager.unregisterMediaButtonEventReceiver(remoteComponentName);
        }

        // Restore the ambient sound volume
        if (AwareApplication.singleton.getAmbiencePreferences().isAmbientSoundEnabled()
                && !AwareApplication.singleton.getAmbiencePreferences().isSilent()) {
            AwareApplication.singleton.getSoundManager().resetVolume();
        }
        super.onDestroy();
    }

    /**
     * Lock-screen state is set first, then the player is reset and prepared synchronously for the
     * new path. Only IOException is caught here; other failures reach the callers' own try blocks.
     */
    private void playSong(String path, MediaItem item) {
        try {
            if (currentVersionSupportLockScreenControls) {
                UpdateMetadata(item);
                remoteControlClient
                        .setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
            }
            mp.reset();
            mp.setDataSource(getApplicationContext(), Uri.parse(path));
            mp.prepare();
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {

                    mediaPlayer.start();
                }
            });
            // A cancelled Timer cannot be reused, so a fresh one is made; cancelling first stops
            // the previous item's task from also posting progress.
            timer.cancel();
            timer = new Timer();
            timer.scheduleAtFixedRate(new MainTask(), 0, 1000);
            // Passes the new item's duration in milliseconds to the player screen as its maximum.
            AudioPlayerActivity.setMax(mp.getDuration());
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    /**
     * Runs on the Timer's background thread and only posts to handler, so the player is read on
     * the handler's thread.
     */
    private class MainTask extends TimerTask {
        public void run() {
            handler.sendEmptyMessage(0);
        }
    }

    // Timer
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (mp != null) {
                try {
                    // Integer percent: 45000 ms of 180000 ms gives 4500000 / 180000 = 25. A zero
                    // duration throws ArithmeticException, and the product exceeds int range past
                    // 21474836 ms; both are swallowed by the empty catch.
                    int percentPlayed = mp.getCurrentPosition() * 100
                            / mp.getDuration();
                    // Receivers read this array by index: 0 is position in ms, 1 is duration in
                    // ms, 2 is percent played.
                    Integer[] progressData = new Integer[3];
                    progressData[0] = mp.getCurrentPosition();
                    progressData[1] = mp.getDuration();
                    progressData[2] = percentPlayed;
                    PlayerConstants.PROGRESSBAR_HANDLER.sendMessage(PlayerConstants.PROGRESSBAR_HANDLER
                            .obtainMessage(0, progressData));
                } catch (Exception e) {
                }
            }
        }
    };
    /**
     * Focus changes are ignored, so playback continues whatever the system reports.
     */
    @Override
    public void onAudioFocusChange(int i) {

    }

    /**
     * Last artwork handed to the lock-screen controls, either the album art or the app logo.
     */
    Bitmap mAlbumArt;
    private RemoteControlClient remoteControlClient;
    private ComponentName remoteComponentName;

    /**
     * Registers the lock screen remote control client for media buttons
     */
    private void RegisterRemoteClient() {
        // Rebuilt on every call, but the client below is created and registered only once; any
        // exception leaves remoteControlClient as it was.
        remoteComponentName = new ComponentName(getApplicationContext(),
                new SessionNotificationBroadcast().ComponentName());
        try {
            if (remoteControlClient == null) {
                audioManager.registerMediaButtonEventReceiver(remoteComponentName);
                Intent mediaButtonIntent = new Intent(
                        Intent.ACTION_MEDIA_BUTTON);
                mediaButtonIntent.setComponent(remoteComponentName);
                PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(
                        this, 0, mediaButtonIntent, 0);
                remoteControlClient = new RemoteControlClient(
                        mediaPendingIntent);
                audioManager.registerRemoteControlClient(remoteControlClient);
            }
            // Transport flags are reapplied on each call, including when the client already
            // existed.
            remoteControlClient.setTransportControlFlags(
                    RemoteControlClient.FLAG_KEY_MEDIA_PLAY |
                            RemoteControlClient.FLAG_KEY_MEDIA_PAUSE |
                            RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE |
                            RemoteControlClient.FLAG_KEY_MEDIA_NEXT |
                            RemoteControlClient.FLAG_KEY_MEDIA_STOP |
                            RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS);
        } catch (Exception ex) {
        }
    }

    /**
     * Updates metadata in lock screen widget with most up-to-date information
     *
     * @param trackObject the item being played
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void UpdateMetadata(MediaItem trackObject) {

        // No client means registration failed or lock-screen controls are unsupported, so there is
        // nothing to update.
        if (remoteControlClient == null)
            return;
        // true clears the previous item's metadata before the new fields are added.
        MetadataEditor metadataEditor = remoteControlClient.editMetadata(true);
        // Update the remote controls
        metadataEditor
                .putString(MediaMetadataRetriever.METADATA_KEY_ALBUM,
                        trackObject.getAlbum())
                .putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, trackObject.getArtist())
                .putString(MediaMetadataRetriever.METADATA_KEY_TITLE,
                        trackObject.getTitle());
        mAlbumArt = UtilFunctions.getAlbumart(
                getApplicationContext(), trackObject.getAlbumId());
        // Falls back to the app logo so the lock screen never shows an empty artwork slot.
        if (mAlbumArt == null)
            mAlbumArt = BitmapFactory.decodeResource(getResources(),
                    R.mipmap.aware_logo);
        metadataEditor.putBitmap(
                RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK,
                mAlbumArt);
        // Nothing reaches the lock screen until apply.
        metadataEditor.apply();
        // Audio focus is requested only on this path, that is, only when lock-screen controls are
        // supported and a client exists.
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
    }

}
