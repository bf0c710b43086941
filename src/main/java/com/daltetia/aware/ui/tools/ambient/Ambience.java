/*
 * Mutable holder for an ambience's display name, key and URI strings; the setters store values
 * unchecked, so each field stays null until it is set.
 */
package com.daltetia.aware.ui.tools.ambient;

public class Ambience {

    private String ambienceName;
    private String ambienceKey;

    private String ambienceUri;

    public String getAmbienceName() {
        return ambienceName;
    }

    public void setAmbienceName(String ambienceName) {
        this.ambienceName = ambienceName;
    }

    public String getAmbienceKey() {
        return ambienceKey;
    }

    public void setAmbienceKey(String ambienceKey) {
        this.ambienceKey = ambienceKey;
    }

    public String getAmbienceUri() {
        return ambienceUri;
    }

    public void setAmbienceUri(String ambienceUri) {
        this.ambienceUri = ambienceUri;
    }
}
