/*
 * Data holder for one user-made breathe preset as the Firebase Realtime Database maps it. Unknown
 * children are ignored. The config child is a nested BreatheConfig, so it is read and written
 * together with this object. The class is Serializable, so a preset can be written with Java
 * serialization.
 */
package com.daltetia.aware.ui.tools.breathe;

import com.daltetia.aware.ui.tools.breathe.listing.BreatheConfig;
import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;

/**
 * A preset the user made, as stored in user_breathe_presets/<email>/list/<key>. Its config is
 * written separately, under the child "config".
 */
@IgnoreExtraProperties
public class ModelBreatheCustomPreset implements Serializable {

    private static final long serialVersionUID = 1436478061306914263L;
    public String key;
    public String name;
    public String description;
    public String cycle;
    /**
     * created_on and updated_on are kept as plain Strings; nothing here parses or orders them.
     */
    public String created_on;
    public String updated_on;
    /**
     * Mapped as a nested child object; it stays null when the stored preset has no config child.
     */
    public BreatheConfig config;

    /**
     * The database needs this no-argument constructor to build instances from its data.
     */
    public ModelBreatheCustomPreset() {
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

    public String getCycle() {
        return cycle;
    }

    public void setCycle(String cycle) {
        this.cycle = cycle;
    }

    public String getCreated_on() {
        return created_on;
    }

    public void setCreated_on(String created_on) {
        this.created_on = created_on;
    }

    public String getUpdated_on() {
        return updated_on;
    }

    public void setUpdated_on(String updated_on) {
        this.updated_on = updated_on;
    }

    public BreatheConfig getConfig() {
        return config;
    }

    public void setConfig(BreatheConfig config) {
        this.config = config;
    }
}
