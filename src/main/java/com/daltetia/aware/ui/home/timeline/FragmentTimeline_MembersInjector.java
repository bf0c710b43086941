/*
 * Copies a TimelinePresenter and a ModelCurrentsData from two providers into the matching
 * package-visible fields of a FragmentTimeline. injectMembers sets both after rejecting a null
 * target, while the two static helpers set one field each. Every call asks its provider again, so
 * whether the fragment gets a new or a shared object is up to the provider.
 */
package com.daltetia.aware.ui.home.timeline;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FragmentTimeline_MembersInjector implements MembersInjector<FragmentTimeline> {
  private final Provider<TimelinePresenter> timelinePresenterProvider;

  private final Provider<ModelCurrentsData> modelCurrentsDataProvider;

  public FragmentTimeline_MembersInjector(
      Provider<TimelinePresenter> timelinePresenterProvider,
      Provider<ModelCurrentsData> modelCurrentsDataProvider) {
    this.timelinePresenterProvider = timelinePresenterProvider;
    this.modelCurrentsDataProvider = modelCurrentsDataProvider;
  }

  public static MembersInjector<FragmentTimeline> create(
      Provider<TimelinePresenter> timelinePresenterProvider,
      Provider<ModelCurrentsData> modelCurrentsDataProvider) {
    return new FragmentTimeline_MembersInjector(timelinePresenterProvider, modelCurrentsDataProvider);
  }

  @Override
  public void injectMembers(FragmentTimeline instance) {
    // Fails fast with NullPointerException instead of writing into a null fragment.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.timelinePresenter = timelinePresenterProvider.get();
    instance.modelCurrentsData = modelCurrentsDataProvider.get();
  }

  public static void injectTimelinePresenter(
      FragmentTimeline instance, Provider<TimelinePresenter> timelinePresenterProvider) {
    instance.timelinePresenter = timelinePresenterProvider.get();
  }

  public static void injectModelCurrentsData(
      FragmentTimeline instance, Provider<ModelCurrentsData> modelCurrentsDataProvider) {
    instance.modelCurrentsData = modelCurrentsDataProvider.get();
  }
}
