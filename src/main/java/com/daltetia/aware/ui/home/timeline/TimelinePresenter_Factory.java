/*
 * Builds TimelinePresenter instances for Dagger. get() constructs a presenter with a FirebaseLoad
 * taken from the provider, then runs the members injector on it before returning it. Each get()
 * call creates a new presenter; any sharing is left to the component that holds this factory.
 */
package com.daltetia.aware.ui.home.timeline;

import com.daltetia.aware.ui.meditation.courses.FirebaseLoad;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class TimelinePresenter_Factory implements Factory<TimelinePresenter> {
  private final MembersInjector<TimelinePresenter> timelinePresenterMembersInjector;

  private final Provider<FirebaseLoad> loadDataManagerProvider;

  public TimelinePresenter_Factory(MembersInjector<TimelinePresenter> timelinePresenterMembersInjector, Provider<FirebaseLoad> loadDataManagerProvider) {
    this.timelinePresenterMembersInjector = timelinePresenterMembersInjector;
    this.loadDataManagerProvider = loadDataManagerProvider;
  }

  @Override
  public TimelinePresenter get() {
    // Constructor injection happens first and member injection second, because the members
    // injector needs an existing instance to fill.
    return MembersInjectors.injectMembers(timelinePresenterMembersInjector, new TimelinePresenter(loadDataManagerProvider.get()));
  }

  public static Factory<TimelinePresenter> create(MembersInjector<TimelinePresenter> timelinePresenterMembersInjector, Provider<FirebaseLoad> loadDataManagerProvider) {
    return new TimelinePresenter_Factory(timelinePresenterMembersInjector, loadDataManagerProvider);
  }
}
