/*
 * Sets the fragment's presenter field from a provider, asking the provider for an instance on each
 * injectMembers call. A null target fails with NullPointerException before the provider is used.
 */
package com.daltetia.aware.ui.home.energizers;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CourseEnergizersFragment_MembersInjector implements MembersInjector<CourseEnergizersFragment> {
  private final Provider<CourseEnergizersPresenter> presenterProvider;

  public CourseEnergizersFragment_MembersInjector(Provider<CourseEnergizersPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<CourseEnergizersFragment> create(
      Provider<CourseEnergizersPresenter> presenterProvider) {
    return new CourseEnergizersFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(CourseEnergizersFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Writes the field directly, so presenter must stay non-private.
    instance.presenter = presenterProvider.get();
  }
}
