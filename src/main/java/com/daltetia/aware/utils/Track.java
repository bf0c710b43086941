package com.daltetia.aware.utils;

/**
 * A guided session track: the file to play and its length in seconds.
 */
public class Track {

    private String trackFilePath;
    private int duration;

    public Track(String trackFilePath, int duration) {
        this.trackFilePath = trackFilePath;
        this.duration = duration;
    }

    public String getTrackFilePath() {
        return trackFilePath;
    }

    public int getDuration() {
        return duration;
    }

    @Override
    public String toString() {
        return trackFilePath + " (" + duration + " s)";
    }
}
