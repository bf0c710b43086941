/*
 * Holds a single's key, name, description and premium flag, read from Realtime Database, which
 * ignores extra fields. It is Serializable, so the player receives it as the "details" extra.
 * There it only supplies the key for saveSession.
 */
package com.daltetia.aware.ui.meditation.singles.details;

import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;

/**
 * A single's details as stored in singles/details/<key>.
 */
@IgnoreExtraProperties
public class ModelSinglesDetails implements Serializable {

    /**
     * Changing this id breaks deserialization of details already stored in a Bundle.
     */
    private static final long serialVersionUID = -2247407869411035806L;
    public String key;
    public String name;
    public String description;
    /**
     * A plain boolean, so it reads as false when the stored data has no such field.
     */
    public boolean is_premium;

    public ModelSinglesDetails() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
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

    public boolean is_premium() {
        return is_premium;
    }

    public void setIs_premium(boolean is_premium) {
        this.is_premium = is_premium;
    }
}
