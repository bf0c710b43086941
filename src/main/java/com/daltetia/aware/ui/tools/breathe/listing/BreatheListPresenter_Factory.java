/*
 * Builds BreatheListPresenter instances for Dagger. Each get constructs a presenter with a
 * FirebaseLoad from the provider, then runs the members injector on it before returning it.
 */
package com.daltetia.aware.ui.tools.breathe.listing;

import com.daltetia.aware.ui.meditation.courses.FirebaseLoad;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class BreatheListPresenter_Factory implements Factory<BreatheListPresenter> {
  private final MembersInjector<BreatheListPresenter> breatheListPresenterMembersInjector;

  private final Provider<FirebaseLoad> firebaseLoadProvider;

  public BreatheListPresenter_Factory(
      MembersInjector<BreatheListPresenter> breatheListPresenterMembersInjector,
      Provider<FirebaseLoad> firebaseLoadProvider) {
    this.breatheListPresenterMembersInjector = breatheListPresenterMembersInjector;
    this.firebaseLoadProvider = firebaseLoadProvider;
  }

  @Override
  public BreatheListPresenter get() {
    // Constructor injection comes first and member injection second, so @Inject fields are set
    // only after construction.
    return MembersInjectors.injectMembers(
        breatheListPresenterMembersInjector,
        new BreatheListPresenter(firebaseLoadProvider.get()));
  }

  /**
   * Static entry point that wraps the two providers; no presenter is built until get is called.
   */
  public static Factory<BreatheListPresenter> create(
      MembersInjector<BreatheListPresenter> breatheListPresenterMembersInjector,
      Provider<FirebaseLoad> firebaseLoadProvider) {
    return new BreatheListPresenter_Factory(
        breatheListPresenterMembersInjector, firebaseLoadProvider);
  }
}
