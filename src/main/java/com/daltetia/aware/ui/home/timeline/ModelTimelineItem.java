/*
 * Serializable timeline row holding an int type, an infinite-view flag, resources data, reminders
 * keyed by string and a session track, each as a public field with a getter and setter.
 */
package com.daltetia.aware.ui.home.timeline;

import com.daltetia.aware.model.EnergizerReminders;
import com.daltetia.aware.ui.home.resources.ModelResourcesData;
import com.daltetia.aware.ui.meditation.singles.details.ModelTrack;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Serializing an item also serializes each non-null field, so any values stored here must
 * themselves be serializable.
 */
public class ModelTimelineItem implements Serializable {
    /**
     * A fixed UID keeps serialized items readable as long as it is unchanged.
     */
    private static final long serialVersionUID = -4358847087546261286L;
    public int type;
    public boolean showInfiniteView;
    public ModelResourcesData resourcesData;
    /**
     * Begins as an empty HashMap. The getter returns this same map, so changes callers make to it
     * affect the item.
     */
    public Map<String, EnergizerReminders> remindersSetMap = new HashMap<>();
    public ModelTrack sessionData;

    public ModelResourcesData getResourcesData() {
        return resourcesData;
    }

    public void setResourcesData(ModelResourcesData resourcesData) {
        this.resourcesData = resourcesData;
    }

    public boolean isShowInfiniteView() {
        return showInfiniteView;
    }

    public void setShowInfiniteView(boolean showInfiniteView) {
        this.showInfiniteView = showInfiniteView;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Map<String, EnergizerReminders> getRemindersSetMap() {
        return remindersSetMap;
    }

    public void setRemindersSetMap(Map<String, EnergizerReminders> remindersSetMap) {
        this.remindersSetMap = remindersSetMap;
    }

    public ModelTrack getSessionData() {
        return sessionData;
    }

    public void setSessionData(ModelTrack sessionData) {
        this.sessionData = sessionData;
    }
}
