/*
 * Holds one course entry of a category as read from Firebase Realtime Database, and is
 * Serializable. Public snake_case fields follow the database keys, and unknown database properties
 * are ignored. The @Exclude fields hold client-only state such as sort priority, download status
 * and progress, which is neither read from nor written to the database.
 */
package com.daltetia.aware.ui.meditation.courses.listing;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;

@IgnoreExtraProperties
public class ModelCatCourseDetails implements Serializable{

    /**
     * Fixed so that instances serialized earlier still deserialize after compatible changes;
     * changing it makes them unreadable.
     */
    private static final long serialVersionUID = -4888651527259278025L;

    public String name;
    public String category;
    public String key;
    public int order_position;
    public boolean is_new, is_released;
    public int course_type;
    /**
     * -1 marks a priority that has not been assigned yet.
     */
    @Exclude
    public int sortPriority = -1;
    @Exclude
    public String downloadStatus;
    /**
     * -1 means no progress value has been set, so 0 remains a real zero percent.
     */
    @Exclude
    public int coursePercentageComplete = -1;

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    /**
     * FragmentCourses compares this key with a deep link key ignoring case by calling toLowerCase
     * on it, so it must not be null for entries in a loaded list.
     */
    public String getKey() {
        return key;
    }

    public int getOrder_position() {
        return order_position;
    }

    public boolean is_new() {
        return is_new;
    }

    public boolean is_released() {
        return is_released;
    }

    public int getCourse_type() {
        return course_type;
    }

    public int getSortPriority() {
        return sortPriority;
    }

    public String getDownloadStatus() {
        return downloadStatus;
    }

    public int getCoursePercentageComplete() {
        return coursePercentageComplete;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setOrder_position(int order_position) {
        this.order_position = order_position;
    }

    public void setIs_new(boolean is_new) {
        this.is_new = is_new;
    }

    public void setIs_released(boolean is_released) {
        this.is_released = is_released;
    }

    public void setCourse_type(int course_type) {
        this.course_type = course_type;
    }

    public void setSortPriority(int sortPriority) {
        this.sortPriority = sortPriority;
    }

    public void setDownloadStatus(String downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public void setCoursePercentageComplete(int coursePercentageComplete) {
        this.coursePercentageComplete = coursePercentageComplete;
    }
}
