/*
 * Serializable map from a course key to that course's Timeline.
 */
package com.daltetia.aware.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * Course info
 */

public class UserCourses implements Serializable{
    private static final long serialVersionUID = 8188842340275846063L;
    private Map<String, Timeline> courses = new HashMap<>();

    /**
     * Copies the given entries into its own HashMap, so later changes to the argument do not show
     * here; a null argument makes putAll throw NullPointerException.
     */
    public UserCourses(Map<String, Timeline> courses){
        this.courses.clear();
        this.courses.putAll(courses);
    }

    /**
     * Returns the internal map itself, so edits made through it change this object.
     */
    public Map<String, Timeline> getCourses(){
        return courses;
    }

    /**
     * Returns null for a key that has no Timeline.
     */
    public Timeline getTimelineForCourse(String courseKey){
        return this.courses.get(courseKey);
    }
}
