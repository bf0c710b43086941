/*
 * Serializable holder for the home screen's timeline, module mapping, user courses, course details
 * and a string-keyed map of module mappings, each readable and replaceable through public fields
 * or matching accessors. The @Singleton annotation and @Inject constructor let Dagger create it
 * and share one instance within a component that carries that scope.
 */
package com.daltetia.aware.ui.home.timeline;

import com.daltetia.aware.model.ModuleMapping;
import com.daltetia.aware.model.Timeline;
import com.daltetia.aware.model.UserCourses;
import com.daltetia.aware.ui.meditation.ModelDiscoverCoursesList;

import java.io.Serializable;
import java.util.HashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ModelCurrentsData implements Serializable {

    /**
     * A fixed UID keeps previously serialized forms readable; changing it makes them fail to
     * deserialize.
     */
    private static final long serialVersionUID = 4093867575465665254L;
    public Timeline timeline;
    public ModuleMapping moduleMapping;
    public UserCourses userCourses;
    public ModelDiscoverCoursesList courseDetails;
    /**
     * Starts empty rather than null, but the setter can replace it with any map, including null.
     */
    public HashMap<String, ModuleMapping> moduleMappingHashMap = new HashMap<>();

    @Inject
    public ModelCurrentsData() {}

    public HashMap<String, ModuleMapping> getModuleMappingHashMap() {
        return moduleMappingHashMap;
    }

    public void setModuleMappingHashMap(HashMap<String, ModuleMapping> moduleMappingHashMap) {
        this.moduleMappingHashMap = moduleMappingHashMap;
    }

    public Timeline getTimeline() {
        return timeline;
    }

    public void setTimeline(Timeline timeline) {
        this.timeline = timeline;
    }

    /**
     * Returns the field set by setCourseDetails; the getter and setter names differ.
     */
    public ModelDiscoverCoursesList getCurrentCourseDetails() {
        return courseDetails;
    }

    public void setCourseDetails(ModelDiscoverCoursesList courseDetails) {
        this.courseDetails = courseDetails;
    }

    public ModuleMapping getModuleMapping() {
        return moduleMapping;
    }

    public void setModuleMapping(ModuleMapping moduleMapping) {
        this.moduleMapping = moduleMapping;
    }

    public UserCourses getUserCourses() {
        return userCourses;
    }

    public void setUserCourses(UserCourses userCourses) {
        this.userCourses = userCourses;
    }
}
