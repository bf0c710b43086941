/*
 * Injects the author presenter, course presenter and current-data fields of
 * MasterCourseDetailsActivity from three providers fixed at construction. injectMembers refuses a
 * null target and then fills all three in order. The static injectModelCurrentsData sets only the
 * current-data field from the provider it is passed, without a null check.
 */
package com.daltetia.aware.ui;

import com.daltetia.aware.ui.home.timeline.ModelCurrentsData;
import com.daltetia.aware.ui.meditation.courses.details.CourseDetailsPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MasterCourseDetailsActivity_MembersInjector
    implements MembersInjector<MasterCourseDetailsActivity> {
  /**
   * The provider for CourseDetailsPresenter fills the field named coursesPresenter; the provider's
   * name follows that field rather than the type.
   */
  private final Provider<AuthorDetailsPresenter> authorDetailsPresenterProvider;

  private final Provider<CourseDetailsPresenter> coursesPresenterProvider;

  private final Provider<ModelCurrentsData> modelCurrentsDataProvider;

  public MasterCourseDetailsActivity_MembersInjector(
      Provider<AuthorDetailsPresenter> authorDetailsPresenterProvider,
      Provider<CourseDetailsPresenter> coursesPresenterProvider,
      Provider<ModelCurrentsData> modelCurrentsDataProvider) {
    this.authorDetailsPresenterProvider = authorDetailsPresenterProvider;
    this.coursesPresenterProvider = coursesPresenterProvider;
    this.modelCurrentsDataProvider = modelCurrentsDataProvider;
  }

  public static MembersInjector<MasterCourseDetailsActivity> create(
      Provider<AuthorDetailsPresenter> authorDetailsPresenterProvider,
      Provider<CourseDetailsPresenter> coursesPresenterProvider,
      Provider<ModelCurrentsData> modelCurrentsDataProvider) {
    return new MasterCourseDetailsActivity_MembersInjector(
        authorDetailsPresenterProvider, coursesPresenterProvider, modelCurrentsDataProvider);
  }

  @Override
  public void injectMembers(MasterCourseDetailsActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call takes fresh values from the providers; whether those values are shared instances
    // depends on the providers themselves.
    instance.authorDetailsPresenter = authorDetailsPresenterProvider.get();
    instance.coursesPresenter = coursesPresenterProvider.get();
    instance.modelCurrentsData = modelCurrentsDataProvider.get();
  }

  public static void injectModelCurrentsData(
      MasterCourseDetailsActivity instance,
      Provider<ModelCurrentsData> modelCurrentsDataProvider) {
    instance.modelCurrentsData = modelCurrentsDataProvider.get();
  }
}
