/*
 * Builds a CourseEnergizersPresenter each time get is called. It takes a data manager from its
 * provider, passes it to the constructor, then runs the members injector on the new instance
 * before returning it. Nothing is cached, so each get yields a new presenter and a new provider
 * lookup; create is a static shortcut for the constructor.
 */
package com.daltetia.aware.ui.home.energizers;

import com.daltetia.aware.ui.meditation.courses.FirebaseLoad;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class CourseEnergizersPresenter_Factory implements Factory<CourseEnergizersPresenter> {
  private final MembersInjector<CourseEnergizersPresenter> courseEnergizersPresenterMembersInjector;

  private final Provider<FirebaseLoad> loadDataManagerProvider;

  public CourseEnergizersPresenter_Factory(
      MembersInjector<CourseEnergizersPresenter> courseEnergizersPresenterMembersInjector,
      Provider<FirebaseLoad> loadDataManagerProvider) {
    this.courseEnergizersPresenterMembersInjector = courseEnergizersPresenterMembersInjector;
    this.loadDataManagerProvider = loadDataManagerProvider;
  }

  @Override
  public CourseEnergizersPresenter get() {
    // The constructor runs first and member injection second, so any injected fields are set on an
    // object that is already fully constructed.
    return MembersInjectors.injectMembers(
        courseEnergizersPresenterMembersInjector,
        new CourseEnergizersPresenter(loadDataManagerProvider.get()));
  }

  public static Factory<CourseEnergizersPresenter> create(
      MembersInjector<CourseEnergizersPresenter> courseEnergizersPresenterMembersInjector,
      Provider<FirebaseLoad> loadDataManagerProvider) {
    return new CourseEnergizersPresenter_Factory(
        courseEnergizersPresenterMembersInjector, loadDataManagerProvider);
  }
}
