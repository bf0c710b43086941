/*
 * Represents one chat message read through Jackson or Firebase mapping, and ignores unknown keys.
 * It carries its node key, type, numeric id, sender, stats, content details and thumbs. It also
 * holds an isAnimated flag that the @Exclude marks keep out of Firebase. That flag is local view
 * state, not stored message data. Instances can be cloned.
 */
package com.daltetia.aware.ui.mindy.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.firebase.database.Exclude;

import java.io.Serializable;

/**
 * Customized model class for Mindy messages
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelMindyMessages implements Serializable, Cloneable {

    private static final long serialVersionUID = -992476922431711316L;
    public String nodeKey;
    public int message_type;
    public int message_id;
    public String sender_id;
    public ModelStats stats;
    public ModelContentDetails content_details;
    public ModelThumbs thumbs;

    public ModelThumbs getThumbs() {
        return thumbs;
    }

    public void setThumbs(ModelThumbs thumbs) {
        this.thumbs = thumbs;
    }

    /**
     * Defaults to false on each newly built object, because it is never read from Firebase.
     */
    @Exclude
    public boolean isAnimated;

    @Exclude
    public boolean isAnimated() {
        return isAnimated;
    }

    @Exclude
    public void setAnimated(boolean animated) {
        isAnimated = animated;
    }

    public String getSender_id() {
        return sender_id;
    }

    public void setSender_id(String sender_id) {
        this.sender_id = sender_id;
    }

    public ModelMindyMessages() {
    }

    public ModelContentDetails getContent_details() {
        return content_details;
    }

    public void setContent_details(ModelContentDetails content_details) {
        this.content_details = content_details;
    }

    /**
     * Converts the int to text; for example, an id of 42 is returned as "42". The setter still
     * takes an int.
     */
    public String getMessage_id() {
        return message_id+"";
    }

    public void setMessage_id(int message_id) {
        this.message_id = message_id;
    }

    public int getMessage_type() {
        return message_type;
    }

    public void setMessage_type(int message_type) {
        this.message_type = message_type;
    }

    public ModelStats getStats() {
        return stats;
    }

    public void setStats(ModelStats stats) {
        this.stats = stats;
    }

    public String getNodeKey() {
        return nodeKey;
    }

    public void setNodeKey(String nodeKey) {
        this.nodeKey = nodeKey;
    }

    /**
     * Get clone
     * @return
     * @throws CloneNotSupportedException
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly, so the copy shares its stats, content_details and
        // thumbs objects with the original; changing one of them changes both.
        return super.clone();
    }
}
