/*
 * Holds one course category with its ordering, course count, modification time and courses, and is
 * Serializable. Unknown JSON properties are ignored when Jackson reads it. coursesList is excluded
 * from Firebase mapping and so is filled through setCoursesList.
 */
package com.daltetia.aware.ui.meditation.courses.listing;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.firebase.database.Exclude;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelCategoriesList implements Serializable {

    private static final long serialVersionUID = -3597520011513337692L;

    /**
     * Package-private fields, reached from outside the package through the getters and setters.
     */
    String name, key;
    int order_position, courses_count;
    long last_modified_on;
    /**
     * Starts as an empty list, so FragmentCourses can iterate a category's courses before any are
     * set; setCoursesList replaces the whole list.
     */
    @Exclude
    public List<ModelCatCourseDetails> coursesList = new ArrayList<>();

    public List<ModelCatCourseDetails> getCoursesList() {
        return coursesList;
    }

    public int getCourses_count() {
        return courses_count;
    }

    public String getKey() {
        return key;
    }

    public long getLast_modified_on() {
        return last_modified_on;
    }

    public String getName() {
        return name;
    }

    public int getOrder_position() {
        return order_position;
    }

    public void setCoursesList(List<ModelCatCourseDetails> coursesList) {
        this.coursesList = coursesList;
    }

    public void setCourses_count(int courses_count) {
        this.courses_count = courses_count;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLast_modified_on(long last_modified_on) {
        this.last_modified_on = last_modified_on;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrder_position(int order_position) {
        this.order_position = order_position;
    }
}
