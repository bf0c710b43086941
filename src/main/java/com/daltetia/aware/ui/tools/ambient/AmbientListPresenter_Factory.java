/*
 * Dagger factory that builds an AmbientListPresenter: the constructor gets a FirebaseLoad from its
 * provider, then the members injector fills any injectable fields.
 */
package com.daltetia.aware.ui.tools.ambient;

import com.daltetia.aware.ui.meditation.courses.FirebaseLoad;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class AmbientListPresenter_Factory implements Factory<AmbientListPresenter> {
  private final MembersInjector<AmbientListPresenter> ambientListPresenterMembersInjector;
  private final Provider<FirebaseLoad> loadDataManagerProvider;

  public AmbientListPresenter_Factory(
      MembersInjector<AmbientListPresenter> ambientListPresenterMembersInjector,
      Provider<FirebaseLoad> loadDataManagerProvider) {
    this.ambientListPresenterMembersInjector = ambientListPresenterMembersInjector;
    this.loadDataManagerProvider = loadDataManagerProvider;
  }

  @Override
  public AmbientListPresenter get() {
    // A fresh presenter and a fresh provider lookup are made on each get call.
    return MembersInjectors.injectMembers(
        ambientListPresenterMembersInjector,
        new AmbientListPresenter(loadDataManagerProvider.get()));
  }

  /**
   * Static entry point the dependency graph uses to wire the two providers in.
   */
  public static Factory<AmbientListPresenter> create(
      MembersInjector<AmbientListPresenter> ambientListPresenterMembersInjector,
      Provider<FirebaseLoad> loadDataManagerProvider) {
    return new AmbientListPresenter_Factory(
        ambientListPresenterMembersInjector, loadDataManagerProvider);
  }
}
