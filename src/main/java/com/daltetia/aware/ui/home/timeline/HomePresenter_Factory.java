/*
 * Builds HomePresenter instances for Dagger. Each get call constructs a presenter around a
 * FirebaseLoad taken from the provider, then runs the members injector on it. create is a static
 * shortcut that wraps the same two dependencies in a new factory.
 */
package com.daltetia.aware.ui.home.timeline;

import com.daltetia.aware.ui.meditation.courses.FirebaseLoad;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class HomePresenter_Factory implements Factory<HomePresenter> {
  private final MembersInjector<HomePresenter> homePresenterMembersInjector;

  private final Provider<FirebaseLoad> loadDataManagerProvider;

  public HomePresenter_Factory(
      MembersInjector<HomePresenter> homePresenterMembersInjector,
      Provider<FirebaseLoad> loadDataManagerProvider) {
    this.homePresenterMembersInjector = homePresenterMembersInjector;
    this.loadDataManagerProvider = loadDataManagerProvider;
  }

  @Override
  public HomePresenter get() {
    // The presenter must be built before injectMembers runs, because the injector works on an
    // existing object. The injected presenter is then returned.
    return MembersInjectors.injectMembers(
        homePresenterMembersInjector,
        new HomePresenter(loadDataManagerProvider.get()));
  }

  public static Factory<HomePresenter> create(
      MembersInjector<HomePresenter> homePresenterMembersInjector,
      Provider<FirebaseLoad> loadDataManagerProvider) {
    return new HomePresenter_Factory(homePresenterMembersInjector, loadDataManagerProvider);
  }
}
