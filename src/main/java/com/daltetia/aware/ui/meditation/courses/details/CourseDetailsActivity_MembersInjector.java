/*
 * Fills a CourseDetailsActivity's coursesPresenter and modelCurrentsData fields from two Dagger
 * providers fixed at construction; create is a static shorthand for the constructor. Injection
 * must happen before the activity touches either field, since both stay null until then.
 */
package com.daltetia.aware.ui.meditation.courses.details;

import com.daltetia.aware.ui.home.timeline.ModelCurrentsData;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CourseDetailsActivity_MembersInjector implements MembersInjector<CourseDetailsActivity> {
  private final Provider<CourseDetailsPresenter> coursesPresenterProvider;

  private final Provider<ModelCurrentsData> modelCurrentsDataProvider;

  public CourseDetailsActivity_MembersInjector(
      Provider<CourseDetailsPresenter> coursesPresenterProvider, Provider<ModelCurrentsData> modelCurrentsDataProvider) {
    this.coursesPresenterProvider = coursesPresenterProvider;
    this.modelCurrentsDataProvider = modelCurrentsDataProvider;
  }

  public static MembersInjector<CourseDetailsActivity> create(
      Provider<CourseDetailsPresenter> coursesPresenterProvider, Provider<ModelCurrentsData> modelCurrentsDataProvider) {
    return new CourseDetailsActivity_MembersInjector(coursesPresenterProvider, modelCurrentsDataProvider);
  }

  @Override
  public void injectMembers(CourseDetailsActivity instance) {
    // Fails fast with an explicit message rather than failing on the first field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call asks the providers again, so whether instances are shared depends on the
    // providers' scoping.
    instance.coursesPresenter = coursesPresenterProvider.get();
    instance.modelCurrentsData = modelCurrentsDataProvider.get();
  }
}
