/*
 * Callbacks a view implements to receive loaded home data, a messages status, an error text and a
 * map of integer counters keyed by string.
 */
package com.daltetia.aware.ui.home.timeline;

import com.daltetia.aware.base.MvpView;
import com.daltetia.aware.ui.mindy.models.ModelMindyMessagesStatus;

import java.util.Map;

public interface HomeView extends MvpView {
    void onDataLoaded(ModelCurrentsData data);
    void onMindyMessagesStatus(ModelMindyMessagesStatus modelMindyMessagesStatus);
    void onPresentationError(String what);
    void sessionCountersMap(Map<String, Integer> map);
}
