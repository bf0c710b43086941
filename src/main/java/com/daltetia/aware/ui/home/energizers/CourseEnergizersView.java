/*
 * Callbacks the presenter uses to deliver energizer days, reminders keyed by string, and error
 * messages to the screen that shows them.
 */
package com.daltetia.aware.ui.home.energizers;

import com.daltetia.aware.base.MvpView;
import com.daltetia.aware.model.EnergizerReminders;
import com.daltetia.aware.ui.home.timeline.Day;

import java.util.ArrayList;
import java.util.Map;

public interface CourseEnergizersView extends MvpView {
    void showEnergizers(ArrayList<Day> energizers);

    void showEnergizerReminders(Map<String, EnergizerReminders> reminders);

    void onPresentationError(String errorMessage);
}
