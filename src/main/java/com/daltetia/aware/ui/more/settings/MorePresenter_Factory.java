/*
 * Builds MorePresenter instances for dependency injection: get creates a presenter with a
 * FirebaseLoad from the provider and runs the members injector on it before returning it, giving a
 * new instance on each call.
 */
package com.daltetia.aware.ui.more.settings;

import com.daltetia.aware.ui.meditation.courses.FirebaseLoad;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class MorePresenter_Factory implements Factory<MorePresenter> {
  private final MembersInjector<MorePresenter> morePresenterMembersInjector;

  private final Provider<FirebaseLoad> loadDataManagerProvider;

  public MorePresenter_Factory(
      MembersInjector<MorePresenter> morePresenterMembersInjector,
      Provider<FirebaseLoad> loadDataManagerProvider) {
    this.morePresenterMembersInjector = morePresenterMembersInjector;
    this.loadDataManagerProvider = loadDataManagerProvider;
  }

  @Override
  public MorePresenter get() {
    return MembersInjectors.injectMembers(
        morePresenterMembersInjector, new MorePresenter(loadDataManagerProvider.get()));
  }

  /**
   * Static shorthand for the constructor; it stores both providers without calling them, so
   * nothing is built until get.
   */
  public static Factory<MorePresenter> create(
      MembersInjector<MorePresenter> morePresenterMembersInjector,
      Provider<FirebaseLoad> loadDataManagerProvider) {
    return new MorePresenter_Factory(morePresenterMembersInjector, loadDataManagerProvider);
  }
}
