/*
 * Contract, extending MvpView, through which a view receives Discover category sections,
 * favourites, courses, session counters keyed by string, and error messages.
 */
package com.daltetia.aware.ui.meditation;

import com.daltetia.aware.base.MvpView;

import java.util.List;
import java.util.Map;

public interface DiscoverListingView extends MvpView {
    void showCategories(List<ModelAllContentItem> list);

    void sessionCountersMap(Map<String, Integer> integerMap);

    void showFavs(List<ModelDiscoverCoursesList> list);

    void showCourses(List<ModelDiscoverCoursesList> list);

    void onPresentationError(String error);
}
