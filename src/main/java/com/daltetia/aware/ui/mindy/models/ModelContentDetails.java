/*
 * Holds one daily message's content together with its content type and day. It has public fields,
 * a no-argument constructor and plain accessor pairs named after the stored keys, so Jackson can
 * map it. Keys in the input that match no property are ignored rather than causing a failure.
 */
package com.daltetia.aware.ui.mindy.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Model class for Daily message details
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelContentDetails implements Serializable {


    /**
     * Keeps Java serialization compatible with earlier serialized copies while the field layout
     * stays compatible.
     */
    private static final long serialVersionUID = 6067445365772494706L;
    public ModelContent content;
    public int content_type;
    public int day_id;
    /**
     * Stored as a String while day_id is an int, so the two are not interchangeable.
     */
    public String day_index;

    public ModelContentDetails() {
    }

    public ModelContent getContent() {
        return content;
    }

    public void setContent(ModelContent content) {
        this.content = content;
    }

    public int getContent_type() {
        return content_type;
    }

    public void setContent_type(int content_type) {
        this.content_type = content_type;
    }

    public int getDay_id() {
        return day_id;
    }

    public void setDay_id(int day_id) {
        this.day_id = day_id;
    }

    public String getDay_index() {
        return day_index;
    }

    public void setDay_index(String day_index) {
        this.day_index = day_index;
    }
}
