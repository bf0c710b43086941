/*
 * Jackson data holder for the app-version details, read through getters and setters whose names
 * match JSON keys such as force_update and version_code, with unknown keys skipped.
 */
package com.daltetia.aware.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 *
 * Version class for updates
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class AppVersion {
    /**
     * The Boolean wrappers stay null when the JSON leaves out a flag, while version_code falls
     * back to 0, so callers must check the flags for null before unboxing.
     */
    Boolean force_update;
    Boolean is_latest;
    String update_date;
    String version_name;
    int version_code;

    public Boolean getForce_update() {
        return force_update;
    }

    public void setForce_update(Boolean force_update) {
        this.force_update = force_update;
    }

    public Boolean getIs_latest() {
        return is_latest;
    }

    public void setIs_latest(Boolean is_latest) {
        this.is_latest = is_latest;
    }

    public String getUpdate_date() {
        return update_date;
    }

    public void setUpdate_date(String update_date) {
        this.update_date = update_date;
    }

    public String getVersion_name() {
        return version_name;
    }

    public void setVersion_name(String version_name) {
        this.version_name = version_name;
    }

    public int getVersion_code() {
        return version_code;
    }

    public void setVersion_code(int version_code) {
        this.version_code = version_code;
    }
}
