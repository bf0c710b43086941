/*
 * Callbacks through which TimelinePresenter delivers loaded timeline items, or an error message,
 * to the screen.
 */
package com.daltetia.aware.ui.home.timeline;

import com.daltetia.aware.base.MvpView;

import java.util.List;

public interface TimelineView extends MvpView {

    void showSessionListWithReminders(List<ModelTimelineItem> timelineItems);

    void onPresentationError(String error);

}
