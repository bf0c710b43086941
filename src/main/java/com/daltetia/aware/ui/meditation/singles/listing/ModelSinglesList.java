/*
 * Plain data object for one entry of the singles listing, with public fields and bean-style
 * accessors for Firebase's database mapper to fill, and Serializable so the object can go through
 * Java serialization.
 */
package com.daltetia.aware.ui.meditation.singles.listing;

import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;

/**
 * Database keys that have no matching field are skipped during mapping instead of causing an
 * error.
 */
@IgnoreExtraProperties
public class ModelSinglesList implements Serializable {
    private static final long serialVersionUID = 961965182072284765L;
    public String image;
    public boolean is_premium;
    public String key;
    public String name;
    public int order_position;
    public int type;

    /**
     * Returns the same literal as serialVersionUID, so changing one means changing the other by
     * hand.
     */
    public static long getSerialVersionUID() {
        return 961965182072284765L;
    }

    public String getImage() {
        return image;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public int getOrder_position() {
        return order_position;
    }

    public int getType() {
        return type;
    }

    public boolean is_premium() {
        return is_premium;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setIs_premium(boolean is_premium) {
        this.is_premium = is_premium;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrder_position(int order_position) {
        this.order_position = order_position;
    }

    public void setType(int type) {
        this.type = type;
    }
}
