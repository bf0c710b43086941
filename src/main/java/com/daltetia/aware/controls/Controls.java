/*
 * Static entry points that drive the player from anywhere in the app by posting to the handlers
 * kept in PlayerConstants: play and pause go to PLAY_PAUSE_HANDLER with the command text as the
 * message object, while next and previous change the shared SONG_NUMBER first and only then post
 * an empty message to SONG_CHANGE_HANDLER, so the index has already moved when that message is
 * handled.
 */
package com.daltetia.aware.controls;

import android.content.Context;

import com.daltetia.aware.R;
import com.daltetia.aware.utils.PlayerConstants;

/**
 * Sends the player commands to whichever player service registered the handlers in
 * PlayerConstants. Play and pause carry the localized play and pause texts the services compare
 * against; next and previous move SONG_NUMBER within SONGS_LIST.
 */
public class Controls {

    public static void playControl(Context context) {
        sendMessage(context.getResources().getString(R.string.play));
    }

    public static void pauseControl(Context context) {
        sendMessage(context.getResources().getString(R.string.pause));
    }

    public static void nextControl(Context context) {
        // A null song-change handler is taken to mean that no player service is running, and the
        // index is then left alone.
        boolean isServiceRunning = PlayerConstants.SONG_CHANGE_HANDLER != null;
        if (PlayerConstants.SONGS_LIST.size() > 0 && isServiceRunning) {
            // Stops at the last song without wrapping: with three songs and SONG_NUMBER 2, the
            // index stays 2 and no message is sent.
            if (PlayerConstants.SONG_NUMBER < (PlayerConstants.SONGS_LIST.size() - 1)) {
                PlayerConstants.SONG_NUMBER++;
                PlayerConstants.SONG_CHANGE_HANDLER.sendMessage(PlayerConstants.SONG_CHANGE_HANDLER.obtainMessage());
            }
        }
        // Cleared even when the index did not move or no service is running.
        PlayerConstants.SONG_PAUSED = false;
    }

    public static void previousControl(Context context) {
        boolean isServiceRunning = PlayerConstants.SONG_CHANGE_HANDLER != null;
        if (PlayerConstants.SONGS_LIST.size() > 0 && isServiceRunning) {
            // Stops at the first song, so index 0 is left as it is.
            if (PlayerConstants.SONG_NUMBER > 0) {
                PlayerConstants.SONG_NUMBER--;
                PlayerConstants.SONG_CHANGE_HANDLER.sendMessage(PlayerConstants.SONG_CHANGE_HANDLER.obtainMessage());
            }
        }
        PlayerConstants.SONG_PAUSED = false;
    }

    private static void sendMessage(String message) {
        // Commands are dropped silently while no handler is registered; the message carries what 0
        // and the command text as its obj.
        if (PlayerConstants.PLAY_PAUSE_HANDLER != null) {
            PlayerConstants.PLAY_PAUSE_HANDLER.sendMessage(PlayerConstants.PLAY_PAUSE_HANDLER.obtainMessage(0, message));
        }
    }
}
