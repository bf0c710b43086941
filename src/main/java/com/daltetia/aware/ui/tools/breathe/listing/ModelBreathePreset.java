/*
 * Data holder for one breathing preset as the Firebase Realtime Database maps it, and as the list
 * adapter shows it. Unknown children are ignored. custom decides whether a row can be deleted and
 * whether its cycle replaces its config's ratio. The class is Serializable, so it can be passed to
 * the config sheet as an argument.
 */
package com.daltetia.aware.ui.tools.breathe.listing;

import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;

/**
 * A breathing preset: a system one from v3/breathe/lists/v2 or one built from the user's custom
 * preset (custom true). cycle is "in:hold:out:hold" in seconds, e.g. "4:7:8:0".
 */
@IgnoreExtraProperties
public class ModelBreathePreset implements Serializable {

    private static final long serialVersionUID = -6036418574937433571L;
    public String key;
    public String name;
    public String description;
    public String cycle;
    public boolean custom;
    public String released_on;
    /**
     * Starts as an empty config, so a new preset is never null here. Only data or a setter that
     * supplies null sends the adapter back to building a config from cycle.
     */
    public BreatheConfig breatheConfig = new BreatheConfig();

    /**
     * The database needs this no-argument constructor to build instances.
     */
    public ModelBreathePreset() {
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

    public boolean isCustom() {
        return custom;
    }

    public void setCustom(boolean custom) {
        this.custom = custom;
    }

    public String getReleased_on() {
        return released_on;
    }

    public void setReleased_on(String released_on) {
        this.released_on = released_on;
    }

    public BreatheConfig getBreatheConfig() {
        return breatheConfig;
    }

    public void setBreatheConfig(BreatheConfig breatheConfig) {
        this.breatheConfig = breatheConfig;
    }
}
