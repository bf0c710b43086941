/*
 * Holds one technique name as read from Firebase Realtime Database, which ignores extra fields. It
 * is Serializable so it can travel inside ModelCourseTechniques.
 */
package com.daltetia.aware.ui.meditation.courses.details;

import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;

@IgnoreExtraProperties
public class ModelCourseTechniqueItem implements Serializable {

    private static final long serialVersionUID = -7700016937624939436L;
    public String name;

    public ModelCourseTechniqueItem() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
