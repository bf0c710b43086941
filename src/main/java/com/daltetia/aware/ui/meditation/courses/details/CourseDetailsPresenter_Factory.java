/*
 * Builds CourseDetailsPresenter instances for dependency injection. get() takes a FirebaseLoad
 * from the provider, constructs the presenter and runs the members injector on it before returning
 * it. Every get() returns a new presenter. create() is only a static way to build this factory
 * from the same two dependencies.
 */
package com.daltetia.aware.ui.meditation.courses.details;

import com.daltetia.aware.ui.meditation.courses.FirebaseLoad;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class CourseDetailsPresenter_Factory
    implements Factory<CourseDetailsPresenter> {
  private final MembersInjector<CourseDetailsPresenter> courseDetailsPresenterMembersInjector;

  private final Provider<FirebaseLoad> dataManagerProvider;

  public CourseDetailsPresenter_Factory(
      MembersInjector<CourseDetailsPresenter> courseDetailsPresenterMembersInjector,
      Provider<FirebaseLoad> dataManagerProvider) {
    this.courseDetailsPresenterMembersInjector = courseDetailsPresenterMembersInjector;
    this.dataManagerProvider = dataManagerProvider;
  }

  /**
   * Constructor injection happens first, then member injection on the finished object.
   */
  @Override
  public CourseDetailsPresenter get() {
    return MembersInjectors.injectMembers(
        courseDetailsPresenterMembersInjector,
        new CourseDetailsPresenter(dataManagerProvider.get()));
  }

  public static Factory<CourseDetailsPresenter> create(
      MembersInjector<CourseDetailsPresenter> courseDetailsPresenterMembersInjector,
      Provider<FirebaseLoad> dataManagerProvider) {
    return new CourseDetailsPresenter_Factory(
        courseDetailsPresenterMembersInjector, dataManagerProvider);
  }
}
