/*
 * Carries one link of a message. Path, title, descp and thumbnail_path come from the message data
 * through Jackson, while previewLoaded and previewLoadState are device-side fields. Their
 * accessors carry Firebase's Exclude, so the Firebase database mapper leaves these two properties
 * out when it writes or reads the object.
 */
package com.daltetia.aware.ui.mindy.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.firebase.database.Exclude;

import java.io.Serializable;

/**
 * A link in a Mindy message (path is the url) and the preview shown for it. The preview state is
 * kept on the device: 0 not loaded, 1 loading, 2 loaded.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelLinkDetails implements Serializable {

    private static final long serialVersionUID = -5558390848893006349L;
    public String path;
    public String title;
    public String descp;
    public String thumbnail_path;
    private boolean previewLoaded = false;
    /**
     * Starts at 0, so a freshly read link counts as not loaded until a caller moves it to 1 or 2.
     */
    private int previewLoadState = 0;

    public ModelLinkDetails() {
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescp() {
        return descp;
    }

    public void setDescp(String descp) {
        this.descp = descp;
    }

    public String getThumbnail_path() {
        return thumbnail_path;
    }

    public void setThumbnail_path(String thumbnail_path) {
        this.thumbnail_path = thumbnail_path;
    }

    /**
     * Exclude sits on both the getter and the setter, so neither direction of the Firebase mapping
     * touches the field.
     */
    @Exclude
    public boolean isPreviewLoaded() {
        return previewLoaded;
    }

    @Exclude
    public void setPreviewLoaded(boolean previewLoaded) {
        this.previewLoaded = previewLoaded;
    }

    @Exclude
    public int getPreviewLoadState() {
        return previewLoadState;
    }

    @Exclude
    public void setPreviewLoadState(int previewLoadState) {
        this.previewLoadState = previewLoadState;
    }
}
