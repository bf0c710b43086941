/*
 * Holds one thumbs record: an int value, the record's own key and the message it refers to.
 * Unknown keys are ignored when the record is mapped.
 */
package com.daltetia.aware.ui.mindy.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelThumbs implements Serializable {


    private static final long serialVersionUID = 7237671408908391303L;
    /**
     * Stays 0 when the key is absent from the input.
     */
    public int thumbs;
    public String thumbs_key;
    public String for_message;

    public ModelThumbs() {
    }

    public int getThumbs() {
        return thumbs;
    }

    public void setThumbs(int thumbs) {
        this.thumbs = thumbs;
    }

    public String getThumbs_key() {
        return thumbs_key;
    }

    public void setThumbs_key(String thumbs_key) {
        this.thumbs_key = thumbs_key;
    }

    public String getFor_message() {
        return for_message;
    }

    public void setFor_message(String for_message) {
        this.for_message = for_message;
    }
}
