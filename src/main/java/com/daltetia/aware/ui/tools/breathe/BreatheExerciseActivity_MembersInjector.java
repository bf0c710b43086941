/*
 * Fills the presenter field of a BreatheExerciseActivity from a Dagger Provider. create builds the
 * injector, and injectMembers rejects a null activity and then assigns. The static injectPresenter
 * makes the same assignment without the null check.
 */
package com.daltetia.aware.ui.tools.breathe;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BreatheExerciseActivity_MembersInjector implements MembersInjector<BreatheExerciseActivity> {
  /**
   * Queried once per injection, so each injected activity gets whatever instance the provider
   * hands out at that moment.
   */
  private final Provider<BreatheExercisePresenter> presenterProvider;

  public BreatheExerciseActivity_MembersInjector(Provider<BreatheExercisePresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<BreatheExerciseActivity> create(Provider<BreatheExercisePresenter> presenterProvider) {
    return new BreatheExerciseActivity_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(BreatheExerciseActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
  }

  public static void injectPresenter(BreatheExerciseActivity instance, Provider<BreatheExercisePresenter> presenterProvider) {
    instance.presenter = presenterProvider.get();
  }
}
