/*
 * Supplies OnboardingPresenter instances for injection. get() asks the FirebaseLoad provider for a
 * data manager, constructs the presenter with it, then hands the new presenter to the members
 * injector before returning it. Constructor injection therefore always happens before any member
 * injection.
 */
package com.daltetia.aware.ui.onboarding;

import com.daltetia.aware.ui.meditation.courses.FirebaseLoad;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

/**
 * Builds a new OnboardingPresenter on every get() call, and keeps no instance for later calls.
 */
public final class OnboardingPresenter_Factory implements Factory<OnboardingPresenter> {
  private final MembersInjector<OnboardingPresenter> onboardingPresenterMembersInjector;

  private final Provider<FirebaseLoad> loadDataManagerProvider;

  public OnboardingPresenter_Factory(
      MembersInjector<OnboardingPresenter> onboardingPresenterMembersInjector,
      Provider<FirebaseLoad> loadDataManagerProvider) {
    this.onboardingPresenterMembersInjector = onboardingPresenterMembersInjector;
    this.loadDataManagerProvider = loadDataManagerProvider;
  }

  @Override
  public OnboardingPresenter get() {
    // The provider is asked once per get() call, so whether two presenters share a FirebaseLoad
    // depends only on that provider.
    return MembersInjectors.injectMembers(
        onboardingPresenterMembersInjector,
        new OnboardingPresenter(loadDataManagerProvider.get()));
  }

  public static Factory<OnboardingPresenter> create(
      MembersInjector<OnboardingPresenter> onboardingPresenterMembersInjector,
      Provider<FirebaseLoad> loadDataManagerProvider) {
    return new OnboardingPresenter_Factory(onboardingPresenterMembersInjector, loadDataManagerProvider);
  }
}
