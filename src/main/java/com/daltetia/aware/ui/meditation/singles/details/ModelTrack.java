package com.daltetia.aware.ui.meditation.singles.details;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;

/**
 * One audio track (a course day's session or a single's exercise): name, description, duration in
 * minutes and the audio url. current, the reminder flag and the download fields are set on the
 * device only.
 */
@IgnoreExtraProperties
public class ModelTrack implements Serializable {

    private static final long serialVersionUID = 3574094578961326474L;
    public String name;
    public String description;
    public String duration;
    public String url;

    public boolean isReminderSet;
    private boolean isCurrent = false;
    private Long downloadId;
    /**
     * Starts as an empty string, so equals can be called on it before any download.
     */
    private String downloadStatus = "";

    public ModelTrack() {
    }

    /**
     * Copy constructor: copies name, description, duration and url; the copy starts as not current,
     * with no reminder set and no download.
     */
    public ModelTrack(ModelTrack sample) {
        setName(sample.getName());
        setDescription(sample.getDescription());
        setDuration(sample.getDuration());
        setUrl(sample.getUrl());
        setCurrent(false);
        setReminderSet(false);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Exclude
    public boolean isCurrent() {
        return isCurrent;
    }

    @Exclude
    public void setCurrent(boolean current) {
        isCurrent = current;
    }

    @Exclude
    public boolean isReminderSet() {
        return isReminderSet;
    }

    @Exclude
    public void setReminderSet(boolean reminderSet) {
        isReminderSet = reminderSet;
    }

    @Exclude
    public Long getDownloadId() {
        return downloadId;
    }

    @Exclude
    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }

    @Exclude
    public String getDownloadStatus() {
        return downloadStatus;
    }

    @Exclude
    public void setDownloadStatus(String downloadStatus) {
        this.downloadStatus = downloadStatus;
    }
}
