/*
 * Callbacks that AuthorDetailsPresenter invokes on the main thread with author details, course
 * details, a resource count map or an error message.
 */
package com.daltetia.aware.ui;

import com.daltetia.aware.base.MvpView;
import com.daltetia.aware.ui.meditation.ModelAuthor;
import com.daltetia.aware.ui.meditation.ModelDiscoverCoursesList;

import java.util.Map;

public interface AuthorDetailsView extends MvpView {

    void showAuthorDetails(ModelAuthor authorObject);

    void showDgCourseDetails(ModelDiscoverCoursesList courseObject);

    void showCourseResourcesCount(Map<String, Object> map);

    void onPresentationError(String error);
}
