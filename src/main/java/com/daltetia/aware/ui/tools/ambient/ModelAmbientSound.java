/*
 * Plain data holder for one ambient sound as the Firebase Realtime Database maps it: public fields
 * and bean accessors match its children, and unknown children are ignored. isDownloaded is kept
 * out of that mapping, so it only records what the device knows. The class is Serializable, so
 * instances can be written with Java serialization.
 */
package com.daltetia.aware.ui.tools.ambient;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;

/**
 * An ambient sound of v3/ambience/list. isDownloaded is set on the device, when its file is
 * there.
 */
@IgnoreExtraProperties
public class ModelAmbientSound implements Serializable {

    private static final long serialVersionUID = -2830633216557046493L;
    public String key;
    public String name;
    public String url;
    public String icon_url;
    public boolean is_premium;
    public int order_position;

    @Exclude
    public boolean isDownloaded;

    /**
     * The database builds instances through this no-argument constructor, then fills the fields.
     */
    public ModelAmbientSound() {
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public boolean is_premium() {
        return is_premium;
    }

    public void setIs_premium(boolean is_premium) {
        this.is_premium = is_premium;
    }

    @Exclude
    public void setDownloaded(boolean downloaded) {
        isDownloaded = downloaded;
    }
}
