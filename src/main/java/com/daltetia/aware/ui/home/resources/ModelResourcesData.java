/*
 * Holds a course's video and read resources as two separate lists of plain records that Firestore
 * can map into and that can be passed around as Serializable. The two nested types carry the same
 * id, title, url, type and unlock_day fields. They differ only in thumbnail for videos and
 * read_time for reads.
 */
package com.daltetia.aware.ui.home.resources;

import com.google.firebase.firestore.IgnoreExtraProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A course's resources, from the documents of listing/v4/resources/<course>/list: the videos
 * (type "video") and the reads (type "blog"). Each unlocks on a course day; 0 means always open.
 */
public class ModelResourcesData implements Serializable {

    /**
     * Fixed so that a serialized instance still reads back after the class is rebuilt; changing it
     * makes older serialized forms unreadable.
     */
    private static final long serialVersionUID = 1907446146343604871L;
    /**
     * Both lists start empty so callers can iterate without a null check, though the setters may
     * still store null.
     */
    public List<ResourceVideos> videos = new ArrayList<>();
    public List<ResourceReads> reads = new ArrayList<>();

    public ModelResourcesData() {
    }

    public List<ResourceVideos> getVideos() {
        return videos;
    }

    public void setVideos(List<ResourceVideos> videos) {
        this.videos = videos;
    }

    public List<ResourceReads> getReads() {
        return reads;
    }

    public void setReads(List<ResourceReads> reads) {
        this.reads = reads;
    }

    /**
     * Document fields with no matching property are skipped instead of failing the mapping.
     */
    @IgnoreExtraProperties
    public static class ResourceVideos implements Serializable {
        private static final long serialVersionUID = -3393001405577960342L;
        /**
         * The fields are public and use underscore names such as unlock_day, so the Firestore
         * mapper can match document keys spelled the same way.
         */
        public String id;
        public String title;
        public String thumbnail;
        public String url;
        public String type;
        /**
         * Because this is an int, a document without unlock_day maps to 0, which the class comment
         * treats as always open.
         */
        public int unlock_day;

        public ResourceVideos() {
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public int getUnlock_day() {
            return unlock_day;
        }

        public void setUnlock_day(int unlock_day) {
            this.unlock_day = unlock_day;
        }
    }

    @IgnoreExtraProperties
    public static class ResourceReads implements Serializable {
        private static final long serialVersionUID = 5853284711262934419L;
        public String id;
        public String title;
        /**
         * Kept as a String, so the read time stays the document's text rather than a number.
         */
        public String read_time;
        public String url;
        public String type;
        public int unlock_day;

        public ResourceReads() {
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getRead_time() {
            return read_time;
        }

        public void setRead_time(String read_time) {
            this.read_time = read_time;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public int getUnlock_day() {
            return unlock_day;
        }

        public void setUnlock_day(int unlock_day) {
            this.unlock_day = unlock_day;
        }
    }
}
