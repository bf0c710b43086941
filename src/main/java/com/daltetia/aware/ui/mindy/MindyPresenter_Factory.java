/*
 * Builds a MindyPresenter for Dagger by passing a FirebaseLoad from its provider to the
 * constructor. It then runs the members injector over the new object before returning it. Each
 * get() creates a separate presenter, and the static create method is shorthand for the
 * constructor.
 */
package com.daltetia.aware.ui.mindy;

import com.daltetia.aware.ui.meditation.courses.FirebaseLoad;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class MindyPresenter_Factory implements Factory<MindyPresenter> {
  private final MembersInjector<MindyPresenter> mindyPresenterMembersInjector;

  private final Provider<FirebaseLoad> firebaseLoadProvider;

  public MindyPresenter_Factory(
      MembersInjector<MindyPresenter> mindyPresenterMembersInjector,
      Provider<FirebaseLoad> firebaseLoadProvider) {
    this.mindyPresenterMembersInjector = mindyPresenterMembersInjector;
    this.firebaseLoadProvider = firebaseLoadProvider;
  }

  @Override
  public MindyPresenter get() {
    // The constructor runs first and member injection second, so injected fields are not yet set
    // while the constructor executes.
    return MembersInjectors.injectMembers(
        mindyPresenterMembersInjector, new MindyPresenter(firebaseLoadProvider.get()));
  }

  public static Factory<MindyPresenter> create(
      MembersInjector<MindyPresenter> mindyPresenterMembersInjector,
      Provider<FirebaseLoad> firebaseLoadProvider) {
    return new MindyPresenter_Factory(mindyPresenterMembersInjector, firebaseLoadProvider);
  }
}
