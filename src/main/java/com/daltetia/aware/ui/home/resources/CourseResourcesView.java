/*
 * Callbacks through which CourseResourcesPresenter delivers loaded resources or an error message
 * to the screen.
 */
package com.daltetia.aware.ui.home.resources;

import com.daltetia.aware.base.MvpView;

public interface CourseResourcesView extends MvpView{

  void showResources(ModelResourcesData modelResourcesData);

  void onPresentationError(String errorMessage);
}
