/*
 * Fills the presenter and ModelCurrentsData fields of an ActivityOnboardingStories from two
 * Providers, calling get on each every time injection runs.
 */
package com.daltetia.aware.ui.onboarding;

import com.daltetia.aware.ui.home.timeline.ModelCurrentsData;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityOnboardingStories_MembersInjector
    implements MembersInjector<ActivityOnboardingStories> {
  private final Provider<OnboardingPresenter> onboardingPresenterProvider;

  private final Provider<ModelCurrentsData> modelCurrentsDataProvider;

  public ActivityOnboardingStories_MembersInjector(
      Provider<OnboardingPresenter> onboardingPresenterProvider,
      Provider<ModelCurrentsData> modelCurrentsDataProvider) {
    this.onboardingPresenterProvider = onboardingPresenterProvider;
    this.modelCurrentsDataProvider = modelCurrentsDataProvider;
  }

  /**
   * Only wraps the two providers; nothing is resolved until injectMembers runs.
   */
  public static MembersInjector<ActivityOnboardingStories> create(
      Provider<OnboardingPresenter> onboardingPresenterProvider,
      Provider<ModelCurrentsData> modelCurrentsDataProvider) {
    return new ActivityOnboardingStories_MembersInjector(
        onboardingPresenterProvider, modelCurrentsDataProvider);
  }

  @Override
  public void injectMembers(ActivityOnboardingStories instance) {
    // A null target fails with NullPointerException before either provider is asked.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Both fields are non-private in the activity, which is what lets them be assigned directly
    // here.
    instance.onboardingPresenter = onboardingPresenterProvider.get();
    instance.modelCurrentsData = modelCurrentsDataProvider.get();
  }

  /**
   * Sets only the presenter and leaves modelCurrentsData unchanged.
   */
  public static void injectOnboardingPresenter(
      ActivityOnboardingStories instance, Provider<OnboardingPresenter> onboardingPresenterProvider) {
    instance.onboardingPresenter = onboardingPresenterProvider.get();
  }
}
