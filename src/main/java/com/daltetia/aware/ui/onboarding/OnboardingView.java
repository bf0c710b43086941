package com.daltetia.aware.ui.onboarding;

import com.daltetia.aware.base.MvpView;
import com.daltetia.aware.ui.home.timeline.ModelCurrentsData;
import com.daltetia.aware.ui.home.timeline.ModelTimelineItem;

import java.util.List;

/**
 * Callbacks through which the onboarding stories get the first day's timeline.
 */
public interface OnboardingView extends MvpView {

    void showSessionListWithReminders(List<ModelTimelineItem> timelineItems);

    void onDataLoaded(ModelCurrentsData data);

    void onPresentationError(String error);
}
