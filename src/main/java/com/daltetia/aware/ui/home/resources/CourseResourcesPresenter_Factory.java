/*
 * Builds CourseResourcesPresenter instances for injection. Each get takes a FirebaseLoad from its
 * provider and passes it to the constructor. It then runs the members injector on the new
 * presenter before returning it.
 */
package com.daltetia.aware.ui.home.resources;

import com.daltetia.aware.ui.meditation.courses.FirebaseLoad;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class CourseResourcesPresenter_Factory implements Factory<CourseResourcesPresenter> {
  /**
   * Applied after construction, for any injected members the presenter has beyond its constructor
   * argument.
   */
  private final MembersInjector<CourseResourcesPresenter> courseResourcesPresenterMembersInjector;

  private final Provider<FirebaseLoad> loadDataManagerProvider;

  public CourseResourcesPresenter_Factory(
      MembersInjector<CourseResourcesPresenter> courseResourcesPresenterMembersInjector,
      Provider<FirebaseLoad> loadDataManagerProvider) {
    this.courseResourcesPresenterMembersInjector = courseResourcesPresenterMembersInjector;
    this.loadDataManagerProvider = loadDataManagerProvider;
  }

  @Override
  public CourseResourcesPresenter get() {
    // MembersInjectors.injectMembers returns the same instance after injecting it, so the caller
    // receives the fully set-up presenter.
    return MembersInjectors.injectMembers(
        courseResourcesPresenterMembersInjector,
        new CourseResourcesPresenter(loadDataManagerProvider.get()));
  }

  /**
   * Static entry point that wires both providers into a new factory.
   */
  public static Factory<CourseResourcesPresenter> create(
      MembersInjector<CourseResourcesPresenter> courseResourcesPresenterMembersInjector,
      Provider<FirebaseLoad> loadDataManagerProvider) {
    return new CourseResourcesPresenter_Factory(
        courseResourcesPresenterMembersInjector, loadDataManagerProvider);
  }
}
