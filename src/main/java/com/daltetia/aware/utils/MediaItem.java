/*
 * Mutable holder for one audio item's metadata and its file path. It has bean accessors only:
 * nothing checks or derives any value, and a list shows it by its title.
 */
package com.daltetia.aware.utils;

/**
 * One playable audio item of PlayerConstants.SONGS_LIST.
 */
public class MediaItem {

    private String title;
    private String artist;
    private String album;
    private String composer;
    private String path;
    /**
     * duration and albumId are 0 until they are set.
     */
    private long duration;
    private long albumId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getComposer() {
        return composer;
    }

    public void setComposer(String composer) {
        this.composer = composer;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    /**
     * Returns the title alone, null when none was set, so anything that prints items through
     * toString shows just the title.
     */
    @Override
    public String toString() {
        return title;
    }
}
