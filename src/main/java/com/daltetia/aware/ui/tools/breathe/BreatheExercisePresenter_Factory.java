/*
 * Dagger factory for BreatheExercisePresenter. get constructs a presenter from the FirebaseLoad
 * provider's current value and then runs the members injector on it. The static create builds the
 * factory from the same two dependencies.
 */
package com.daltetia.aware.ui.tools.breathe;

import com.daltetia.aware.ui.meditation.courses.FirebaseLoad;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class BreatheExercisePresenter_Factory implements Factory<BreatheExercisePresenter> {
  private final MembersInjector<BreatheExercisePresenter> breatheExercisePresenterMembersInjector;

  private final Provider<FirebaseLoad> firebaseLoadProvider;

  public BreatheExercisePresenter_Factory(
      MembersInjector<BreatheExercisePresenter> breatheExercisePresenterMembersInjector,
      Provider<FirebaseLoad> firebaseLoadProvider) {
    this.breatheExercisePresenterMembersInjector = breatheExercisePresenterMembersInjector;
    this.firebaseLoadProvider = firebaseLoadProvider;
  }

  @Override
  public BreatheExercisePresenter get() {
    // Every get call makes a new presenter. The injector runs after the constructor, so injected
    // fields are set on the finished object, which injectMembers then returns.
    return MembersInjectors.injectMembers(
        breatheExercisePresenterMembersInjector,
        new BreatheExercisePresenter(firebaseLoadProvider.get()));
  }

  public static Factory<BreatheExercisePresenter> create(
      MembersInjector<BreatheExercisePresenter> breatheExercisePresenterMembersInjector,
      Provider<FirebaseLoad> firebaseLoadProvider) {
    return new BreatheExercisePresenter_Factory(
        breatheExercisePresenterMembersInjector, firebaseLoadProvider);
  }
}
