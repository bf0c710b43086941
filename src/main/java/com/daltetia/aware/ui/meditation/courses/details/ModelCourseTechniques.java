/*
 * Wraps the technique list in a Serializable holder that Realtime Database can fill through its
 * public field or its getter and setter.
 */
package com.daltetia.aware.ui.meditation.courses.details;

import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The techniques a course teaches, as stored in course/techniques/<courseKey>.
 */
@IgnoreExtraProperties
public class ModelCourseTechniques implements Serializable {

    private static final long serialVersionUID = 6460927125424513806L;
    /**
     * Starts as an empty list, so a fresh instance gives size 0 instead of null. Calling the
     * setter with null undoes this.
     */
    public List<ModelCourseTechniqueItem> technniqueItemList = new ArrayList<>();

    public ModelCourseTechniques() {
    }

    public List<ModelCourseTechniqueItem> getTechnniqueItemList() {
        return technniqueItemList;
    }

    public void setTechnniqueItemList(List<ModelCourseTechniqueItem> technniqueItemList) {
        this.technniqueItemList = technniqueItemList;
    }
}
