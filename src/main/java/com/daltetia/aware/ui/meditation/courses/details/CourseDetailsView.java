/*
 * Callbacks that CourseDetailsPresenter invokes on the main thread: one per kind of loaded data,
 * plus a shared error sink.
 */
package com.daltetia.aware.ui.meditation.courses.details;

import com.daltetia.aware.base.MvpView;
import com.daltetia.aware.model.ModuleMapping;
import com.daltetia.aware.ui.home.timeline.Day;
import com.daltetia.aware.ui.home.timeline.ModelCurrentsData;
import com.daltetia.aware.ui.meditation.ModelAuthor;
import com.daltetia.aware.ui.meditation.ModelDiscoverCoursesList;

import java.util.ArrayList;
import java.util.HashMap;

public interface CourseDetailsView extends MvpView {
  /**
   * Receives e.toString() from every failing load, so the text includes the exception class name
   * as well as its message.
   */
  void onPresentationError(String message);

  void showCourseDetails(ModelDiscoverCoursesList courseDetails);

  void showDailyGuideDetails(ModelDiscoverCoursesList dailyGuideDetails);

  void showTechniques(ModelCourseTechniques techniques);

  void showEnergizers(ArrayList<Day> energizers);

  void loadModulesByUserMap(HashMap<String, ModuleMapping> stringModuleMappingHashMap);

  void onDataLoaded(ModelCurrentsData modelCurrentsData);

  void showAuthorDetails(ModelAuthor modelAuthor);
}
