/*
 * Maps one cached link-preview record from the Firebase database onto a bean with public fields
 * and matching accessors. IgnoreExtraProperties makes the mapper skip keys the class lacks instead
 * of warning about them.
 */
package com.daltetia.aware.ui.mindy.models;

import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;

/**
 * A crawled link preview as cached in mindy/messages/static/link_preview/<sha1 of url>; timestamp
 * is when it was crawled (ms).
 */
@IgnoreExtraProperties
public class ModelLinkPreview implements Serializable {

    private static final long serialVersionUID = 7391620263880440178L;
    public String title;
    public String description;
    public String image;
    public String url;
    /**
     * Kept beside url so both the requested and the canonical address are available; either one is
     * null if the record lacks it.
     */
    public String canonicalUrl;
    /**
     * A boxed Long, so a record with no timestamp reads as null rather than 0, and unboxing it
     * needs a null check first.
     */
    public Long timestamp;

    public ModelLinkPreview() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCanonicalUrl() {
        return canonicalUrl;
    }

    public void setCanonicalUrl(String canonicalUrl) {
        this.canonicalUrl = canonicalUrl;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }
}
