/*
 * Holds one course's details as public fields with matching getters and setters, in the shape
 * Firebase Realtime Database maps records onto; keys in a record with no matching property are
 * ignored because of the annotation on the class. It implements Serializable, so instances can be
 * passed through Java serialization, such as an Intent extra or a Bundle.
 */
package com.daltetia.aware.ui.meditation.courses.details;

import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;

@IgnoreExtraProperties
public class ModelCourseDetails implements Serializable {
    /**
     * Fixed so that serialized instances stay readable after the class is recompiled, as long as
     * the fields stay compatible.
     */
    private static final long serialVersionUID = 4084670967653981049L;
    public String category;
    public String daily_guide_key;
    public String description;
    public String duration;
    public String excerpt;
    public String image;
    public String key;
    public String name;
    public int course_type;
    public boolean is_released;
    public long released_on;
    public String base_course;

    public String getBase_course() {
        return base_course;
    }

    public void setBase_course(String base_course) {
        this.base_course = base_course;
    }

    public long getReleased_on() {
        return released_on;
    }

    public void setReleased_on(long released_on) {
        this.released_on = released_on;
    }

    /**
     * Does not use the get or is bean prefix, so the public field of the same name is what exposes
     * this value by that name.
     */
    public boolean is_released() {
        return is_released;
    }

    public void setIs_released(boolean is_released) {
        this.is_released = is_released;
    }

    /**
     * Firebase's mapping needs a public no-argument constructor to create instances before filling
     * the fields.
     */
    public ModelCourseDetails() {
    }

    public int getCourse_type() {
        return course_type;
    }

    public void setCourse_type(int course_type) {
        this.course_type = course_type;
    }

    public String getDaily_guide_key() {
        return daily_guide_key;
    }

    public void setDaily_guide_key(String daily_guide_key) {
        this.daily_guide_key = daily_guide_key;
    }


    public String getExcerpt() {
        return excerpt;
    }

    public void setExcerpt(String excerpt) {
        this.excerpt = excerpt;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
