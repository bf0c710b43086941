/*
 * Plain holder of the energizer list and of the active-reminder map keyed by energizer name. Both
 * start empty, the setters swap in the caller's collections as given, and the getters return the
 * live objects, so callers share them and can change them.
 */
package com.daltetia.aware.ui.home.energizers;

import com.daltetia.aware.model.EnergizerReminders;
import com.daltetia.aware.ui.home.timeline.Day;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ModelEnergizersData {

    public ArrayList<Day> energizersList;
    public Map<String, EnergizerReminders> energizersActiveRemindersList;

    public ModelEnergizersData() {
        energizersList = new ArrayList<>();
        energizersActiveRemindersList = new HashMap<>();
    }

    public ArrayList<Day> getEnergizersList() {
        return energizersList;
    }

    public void setEnergizersList(ArrayList<Day> energizersList) {
        this.energizersList = energizersList;
    }

    public Map<String, EnergizerReminders> getEnergizersActiveRemindersList() {
        return energizersActiveRemindersList;
    }

    public void setEnergizersActiveRemindersList(Map<String, EnergizerReminders> energizersActiveRemindersList) {
        this.energizersActiveRemindersList = energizersActiveRemindersList;
    }


}
