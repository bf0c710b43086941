/*
 * Course listing entry with a key, name, description, length in days and type, plus display state
 * for image, animation and completion that is filled in separately. Only the animation flag and
 * the completion percentage have setters, so the other values come from the constructor or stay
 * unset.
 */
package com.daltetia.aware.model;

/**
 *
 * Course info
 */

public class ReleasedCourses {
    private String image_url;
    private String key;
    /**
     * Stays null until setPercentCompleted is called, so readers see null rather than a percentage
     * for a course with no progress set.
     */
    private String percentCompleted = null;
    private String name;
    private boolean isAnimated;
    private int programDays;
    private int course_type;
    private String description;

    public ReleasedCourses(){

    }

    /**
     * Leaves image_url null, isAnimated false and percentCompleted null.
     */
    public ReleasedCourses(String key, String name, String description, int programDays, int course_type){
        this.key = key;
        this.name = name;
        this.description = description;
        this.programDays = programDays;
        this.course_type = course_type;
    }

    public int getCourse_type() {
        return course_type;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getProgramDays() {
        return programDays;
    }

    public boolean isAnimated(){
        return this.isAnimated;
    }

    public void setAnimated(boolean animated){
        this.isAnimated = animated;
    }

    public String getPercentCompleted(){
        return this.percentCompleted;
    }

    public void setPercentCompleted(String completed){
        this.percentCompleted = completed;
    }
}
