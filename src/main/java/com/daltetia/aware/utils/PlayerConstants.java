package com.daltetia.aware.utils;

import android.os.Handler;

import java.util.ArrayList;

/**
 * State shared between the player screens, the player services and the notification controls.
 */
public class PlayerConstants {

    // The play list and the index of the item being played
    public static ArrayList<MediaItem> SONGS_LIST = new ArrayList<>();
    public static int SONG_NUMBER = 0;
    public static boolean SONG_PAUSED = false;

    // Set by the player service: replays SONGS_LIST[SONG_NUMBER] on any message
    public static Handler SONG_CHANGE_HANDLER;
    // Set by the player service: msg.obj is the text of R.string.play or R.string.pause
    public static Handler PLAY_PAUSE_HANDLER;
    // Set by the player screen: msg.obj is an Integer[] {position, duration, ...}
    public static Handler PROGRESSBAR_HANDLER;
    // Set by the player screen: told when playback stops
    public static Handler STOP_HANDLER;
}
