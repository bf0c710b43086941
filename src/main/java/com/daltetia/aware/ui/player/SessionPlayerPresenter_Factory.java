/*
 * Supplies SessionPlayerPresenter instances for injection. Each get() fetches a FirebaseLoad from
 * the provider, passes it to the presenter's constructor, and then runs the members injector on
 * the result. The presenter's saveSession() calls go through the FirebaseLoad obtained here.
 */
package com.daltetia.aware.ui.player;

import com.daltetia.aware.ui.meditation.courses.FirebaseLoad;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

/**
 * Builds a new SessionPlayerPresenter on every get() call, and keeps no instance for later calls.
 */
public final class SessionPlayerPresenter_Factory implements Factory<SessionPlayerPresenter> {
  private final MembersInjector<SessionPlayerPresenter> sessionPlayerPresenterMembersInjector;

  private final Provider<FirebaseLoad> loadDataManagerProvider;

  public SessionPlayerPresenter_Factory(
      MembersInjector<SessionPlayerPresenter> sessionPlayerPresenterMembersInjector,
      Provider<FirebaseLoad> loadDataManagerProvider) {
    this.sessionPlayerPresenterMembersInjector = sessionPlayerPresenterMembersInjector;
    this.loadDataManagerProvider = loadDataManagerProvider;
  }

  @Override
  public SessionPlayerPresenter get() {
    // The presenter already holds its FirebaseLoad when injectMembers receives it. The provider is
    // queried on every get(), so sharing of FirebaseLoad between presenters is decided by that
    // provider, not by this factory.
    return MembersInjectors.injectMembers(
        sessionPlayerPresenterMembersInjector,
        new SessionPlayerPresenter(loadDataManagerProvider.get()));
  }

  public static Factory<SessionPlayerPresenter> create(
      MembersInjector<SessionPlayerPresenter> sessionPlayerPresenterMembersInjector,
      Provider<FirebaseLoad> loadDataManagerProvider) {
    return new SessionPlayerPresenter_Factory(sessionPlayerPresenterMembersInjector, loadDataManagerProvider);
  }
}
