/*
 * Session nodes, each of which may hold a map from string keys to lists of further Session
 * objects, forming a nested tree.
 */
package com.daltetia.aware.ui.home.timeline;

import java.util.HashMap;
import java.util.List;

public class Session {

    HashMap<String, List<Session>> sessionDaysList;

    /**
     * Leaves the map null until setSessionDaysList or the other constructor supplies one.
     */
    public Session() {
    }

    public Session(HashMap<String, List<Session>> sessionDaysList) {
        this.sessionDaysList = sessionDaysList;
    }

    public HashMap<String, List<Session>> getSessionDaysList() {
        return sessionDaysList;
    }

    public void setSessionDaysList(HashMap<String, List<Session>> sessionDaysList) {
        this.sessionDaysList = sessionDaysList;
    }
}
