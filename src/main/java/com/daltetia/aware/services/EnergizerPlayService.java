/*
 * Shares playback state with other screens through static PlayerConstants fields: it reads
 * SONGS_LIST and SONG_NUMBER, writes SONG_PAUSED and publishes the song-change and play/pause
 * handlers that other code messages. onCreate creates the player and timer that onStartCommand
 * then uses; each start plays the current item, rebuilds the foreground notification and replaces
 * both handlers. A one-second timer sends position updates to PROGRESSBAR_HANDLER, and both
 * completion and a failed load end in finishPlayer. onDestroy releases the player, drops its own
 * handlers and restores the ambient sound volume.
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
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.RemoteViews;

import com.daltetia.aware.AwareApplication;
import com.daltetia.aware.R;
import com.daltetia.aware.receiver.EnergizersNotificationBroadcast;
import com.daltetia.aware.ui.home.energizers.EnergizerPlayerActivity;
import com.daltetia.aware.utils.MediaItem;
import com.daltetia.aware.utils.PlayerConstants;
import com.daltetia.aware.utils.UtilFunctions;
import com.daltetia.aware.utils.Utils;
import com.daltetia.aware.utils.log.LogMe;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Foreground service that plays the energizer at PlayerConstants.SONGS_LIST[SONG_NUMBER] through
 * one static MediaPlayer, keeps a notification with play, pause and close controls up to date, and
 * tells EnergizerPlayerActivity to finish when playback completes.
 */
public class EnergizerPlayService extends Service implements AudioManager.OnAudioFocusChangeListener {
    /**
     * setListeners wires NOTIFY_DELETE, NOTIFY_PAUSE and NOTIFY_PLAY to the notification's buttons
     * as broadcast actions.
     */
    public static final String NOTIFY_PREVIOUS = "com.daltetia.audioplayer.energizer.previous";
    public static final String NOTIFY_DELETE = "com.daltetia.audioplayer.energizer.delete";
    public static final String NOTIFY_PAUSE = "com.daltetia.audioplayer.energizer.pause";
    public static final String NOTIFY_PLAY = "com.daltetia.audioplayer.energizer.play";
    public static final String NOTIFY_NEXT = "com.daltetia.audioplayer.energizer.next";
    public static final String NOTIFY_SHOW_PLAYER = "com.daltetia.audioplayer.energizer.showplayer";
    /**
     * Static and replaced by playSong each time, since a cancelled Timer cannot take new tasks;
     * onDestroy cancels it.
     */
    private static Timer timer;
    /**
     * Static so that seekTo can reach the player; created in onCreate and set to null in
     * onDestroy.
     */
    public static MediaPlayer mp;
    AudioManager audioManager;
    /**
     * Every startForeground uses this id, so each rebuild replaces the one notification instead of
     * adding another.
     */
    int NOTIFICATION_ID = 1112;
    /**
     * Set in onCreate; they gate lock screen controls and the expanded notification layout.
     */
    private static boolean currentVersionSupportLockScreenControls = false;
    private static boolean currentVersionSupportBigNotification = false;
    Bundle extras;
    /**
     * Created in onStartCommand on the main thread, so their messages are handled there.
     */
    private Handler songChangeHandler, playPauseHandler;

    @Override
    public void onCreate() {
        mp = new MediaPlayer();
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        currentVersionSupportBigNotification = UtilFunctions.currentVersionSupportBigNotification();
        currentVersionSupportLockScreenControls = UtilFunctions.currentVersionSupportLockScreenControls();
        timer = new Timer();
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                // The natural end of the track closes the player screen and stops the service.
                finishPlayer();
            }
        });
        super.onCreate();
    }

    /**
     * The player screen listens for the finish broadcast and leaves; the service then stops.
     */
    private void finishPlayer() {
        // The broadcast goes out before the service stops; stopForeground(true) also removes the
        // notification.
        Utils.resetDndSettingsIfEnabled();
        LocalBroadcastManager.getInstance(this)
                .sendBroadcast(new Intent(EnergizerPlayerActivity.ACTIVITY_ENERGIZER_PLAYER_FINISH));
        stopForeground(true);
        stopSelf();
    }

    /**
     * Seeks are applied only while playing.
     */
    public static void seekTo(int val) {
        // Does nothing before onCreate or after onDestroy, when mp is null, and while paused. The
        // value is clamped, e.g. -500 gives 0 and 90000 on a 60000 ms track gives 60000.
        if (mp != null) {
            if (mp.isPlaying()) {
                mp.seekTo(Math.max(0, Math.min(val, mp.getDuration())));
            }
        }
    }

    /**
     * Returns null, so the service can only be started, not bound.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // The try covers the whole start, so a failure such as an out-of-range SONG_NUMBER is
        // printed and START_STICKY is still returned.
        try {
            final MediaItem songs = PlayerConstants.SONGS_LIST.get(PlayerConstants.SONG_NUMBER);
            // Registered before playSong so UpdateMetadata finds a client to fill.
            if (currentVersionSupportLockScreenControls)
                RegisterRemoteClient();

            // A sticky restart can deliver a null intent; extras is then left unchanged.
            if (intent != null)
                extras = intent.getBundleExtra("session_bundle");
            String path = songs.getPath();
            playSong(path, songs);
            newNotification();
            // Rebuilds the notification, then restarts playback with whatever item SONG_NUMBER
            // names when the message arrives; message contents are ignored.
            songChangeHandler = new Handler(new Handler.Callback() {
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

            // msg.obj is the text of R.string.play or R.string.pause.
            playPauseHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    String buTag = (String) msg.obj;
                    if (mp == null) {
                        return false;
                    }

                    // The text is matched ignoring case; any other text changes no state but still
                    // rebuilds the notification and updates the screen.
                    if (buTag.equalsIgnoreCase(getResources().getString(R.string.play))) {
                        PlayerConstants.SONG_PAUSED = false;
                        if (currentVersionSupportLockScreenControls && remoteControlClient != null)
                            remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
                        mp.start();
                    } else if (buTag.equalsIgnoreCase(getResources().getString(R.string.pause))) {
                        PlayerConstants.SONG_PAUSED = true;
                        if (currentVersionSupportLockScreenControls && remoteControlClient != null)
                            remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
                        mp.pause();
                    }

                    newNotification();
                    try {
                        // Any exception from the screen's toggle is ignored; the play state has
                        // already changed by then.
                        EnergizerPlayerActivity.toggleButton(PlayerConstants.SONG_PAUSED);
                    } catch (Exception exp) {
                        //Ignore exception
                    }
                    return false;
                }
            });
            // Each start overwrites the published handlers, which onDestroy clears only if still
            // its own.
            PlayerConstants.SONG_CHANGE_HANDLER = songChangeHandler;
            PlayerConstants.PLAY_PAUSE_HANDLER = playPauseHandler;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    /**
     * Builds a fresh notification on every call, fills both layouts from the current item and
     * SONG_PAUSED, and reposts it with startForeground.
     */
    private void newNotification() {
        String idNotification = getString(R.string.default_notification_channel_id);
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
        // Both layouts get the same button intents.
        setListeners(views);
        setListeners(bigViews);
        notification.contentView = views;
        // Without expanded-notification support bigContentView stays unset, which is why each
        // later write to it is gated by the same flag.
        if (currentVersionSupportBigNotification) {
            notification.bigContentView = bigViews;
        }

        // A missing art bitmap falls back to the app logo; an exception here is printed and the
        // notification still goes out.
        try {
            long albumId = PlayerConstants.SONGS_LIST.get(PlayerConstants.SONG_NUMBER).getAlbumId();
            Bitmap albumArt = UtilFunctions.getAlbumart(getApplicationContext(), albumId);
            if (albumArt != null) {
                notification.contentView.setImageViewBitmap(R.id.imageViewAlbumArt, albumArt);
                if (currentVersionSupportBigNotification) {
                    notification.bigContentView.setImageViewBitmap(R.id.imageViewAlbumArt, albumArt);
                }
            } else {
                notification.contentView.setImageViewResource(R.id.imageViewAlbumArt, R.mipmap.aware_logo);
                if (currentVersionSupportBigNotification) {
                    notification.bigContentView.setImageViewResource(R.id.imageViewAlbumArt, R.mipmap.aware_logo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Shows only the button for the opposite action: play while paused, pause while playing.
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

        // The ongoing flag keeps the notification from being swiped away.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        // The channel must exist before posting on Android 8 and later, so it is created first on
        // each call.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            createNotificationChannel(idNotification, "Aware Service");
        }
        // startForeground both posts the notification and keeps the service in the foreground,
        // also on later calls.
        startForeground(NOTIFICATION_ID, notification);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createNotificationChannel(String channelId, String channelName) {
        NotificationChannel chan = new NotificationChannel(channelId,
                channelName, NotificationManager.IMPORTANCE_LOW);
        NotificationManager service = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        service.createNotificationChannel(chan);
    }

    /**
     * The notification's buttons are broadcasts that EnergizersNotificationBroadcast handles.
     */
    public void setListeners(RemoteViews view) {
        // setPackage limits each broadcast to this app. The three pending intents share request
        // code 0 but differ in action, so they stay distinct.
        Intent delete = new Intent(NOTIFY_DELETE);
        Intent pause = new Intent(NOTIFY_PAUSE);
        Intent play = new Intent(NOTIFY_PLAY);
        delete.setPackage(getPackageName());
        pause.setPackage(getPackageName());
        play.setPackage(getPackageName());
        view.setOnClickPendingIntent(R.id.btnDelete, PendingIntent.getBroadcast(
                getApplicationContext(), 0, delete, PendingIntent.FLAG_UPDATE_CURRENT));
        view.setOnClickPendingIntent(R.id.btnPause, PendingIntent.getBroadcast(
                getApplicationContext(), 0, pause, PendingIntent.FLAG_UPDATE_CURRENT));
        view.setOnClickPendingIntent(R.id.btnPlay, PendingIntent.getBroadcast(
                getApplicationContext(), 0, play, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    @Override
    public void onDestroy() {
        // Timer and player go first; the progress handler checks mp for null, so a message still
        // queued after this does nothing.
        if (timer != null) {
            timer.cancel();
        }
        if (mp != null) {
            mp.stop();
            mp.release();
            mp = null;
        }
        // The handlers are dropped only if no other player has replaced them since.
        if (PlayerConstants.SONG_CHANGE_HANDLER == songChangeHandler)
            PlayerConstants.SONG_CHANGE_HANDLER = null;
        if (PlayerConstants.PLAY_PAUSE_HANDLER == playPauseHandler)
            PlayerConstants.PLAY_PAUSE_HANDLER = null;
        // Gives up the focus that UpdateMetadata requested.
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
     * Follows MediaPlayer's required order: reset to idle, set the source, prepare, start. prepare
     * blocks the calling thread, the main thread here, until the file is ready.
     */
    private void playSong(String path, MediaItem item) {
        try {
            if (currentVersionSupportLockScreenControls) {
                UpdateMetadata(item);
                if (remoteControlClient != null)
                    remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
            }
            mp.reset();
            mp.setDataSource(getApplicationContext(), Uri.parse(path));
            mp.prepare();
            mp.start();
            // A new track always starts unpaused, so SONG_PAUSED is cleared here.
            PlayerConstants.SONG_PAUSED = false;
            timer.cancel();
            timer = new Timer();
            // The first progress tick runs at once, then once per second.
            timer.scheduleAtFixedRate(new MainTask(), 0, 1000);
            try {
                // Gives the player screen the track length in ms for its progress range; ignored
                // when the screen is not showing.
                EnergizerPlayerActivity.setMax(mp.getDuration());
            } catch (Exception exp) {
                // The player screen is not showing.
            }
        } catch (IOException e) {
            // Only IOException is handled here: it ends playback through finishPlayer. Other
            // exceptions reach the caller's catch.
            e.printStackTrace();
            LogMe.i("", "Unable to play energizer " + path);
            finishPlayer();
        }
    }

    /**
     * Runs on the Timer's thread and only posts to handler, so the player is read on the main
     * thread.
     */
    private class MainTask extends TimerTask {
        public void run() {
            handler.sendEmptyMessage(0);
        }
    }

    // Posts {position ms, duration ms, percent} to the player screen every second.
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Sends nothing until a screen has set PROGRESSBAR_HANDLER, or once mp is released.
            if (mp != null && PlayerConstants.PROGRESSBAR_HANDLER != null) {
                try {
                    // Integer math truncates, e.g. 30500 ms of 120000 gives 25. A zero duration
                    // throws, and the catch skips that tick.
                    int percentPlayed = mp.getCurrentPosition() * 100 / mp.getDuration();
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

    @Override
    public void onAudioFocusChange(int i) {

    }

    /**
     * Null until RegisterRemoteClient creates it; UpdateMetadata and onDestroy check for null.
     */
    private RemoteControlClient remoteControlClient;
    private ComponentName remoteComponentName;

    /**
     * Registers the lock screen remote control client for media buttons.
     */
    private void RegisterRemoteClient() {
        remoteComponentName = new ComponentName(getApplicationContext(),
                new EnergizersNotificationBroadcast().ComponentName());
        try {
            // The client is created and registered once per service instance; the control flags
            // are set on every call.
            if (remoteControlClient == null) {
                audioManager.registerMediaButtonEventReceiver(remoteComponentName);
                Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                mediaButtonIntent.setComponent(remoteComponentName);
                PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(
                        this, 0, mediaButtonIntent, 0);
                // The media button intent targets the receiver component explicitly.
                remoteControlClient = new RemoteControlClient(mediaPendingIntent);
                audioManager.registerRemoteControlClient(remoteControlClient);
            }
            remoteControlClient.setTransportControlFlags(
                    RemoteControlClient.FLAG_KEY_MEDIA_PLAY |
                            RemoteControlClient.FLAG_KEY_MEDIA_PAUSE |
                            RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE |
                            RemoteControlClient.FLAG_KEY_MEDIA_STOP);
        } catch (Exception ex) {
        }
    }

    /**
     * editMetadata(true) clears earlier values before these are put, and apply publishes them.
     * Audio focus is requested each time, only once a client exists, since the early return skips
     * it.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void UpdateMetadata(MediaItem trackObject) {
        if (remoteControlClient == null)
            return;
        MetadataEditor metadataEditor = remoteControlClient.editMetadata(true);
        metadataEditor
                .putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, trackObject.getAlbum())
                .putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, trackObject.getArtist())
                .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, trackObject.getTitle());
        Bitmap albumArt = UtilFunctions.getAlbumart(getApplicationContext(), trackObject.getAlbumId());
        // Falls back to the app logo when the item has no art.
        if (albumArt == null)
            albumArt = BitmapFactory.decodeResource(getResources(), R.mipmap.aware_logo);
        metadataEditor.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, albumArt);
        metadataEditor.apply();
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }
}
