package com.daltetia.aware.ui.meditation.singles;

/**
 * State of the singles player, as its notification shows it.
 */
public enum PlaybackStatus {
    PLAYING,
    PAUSED
}
