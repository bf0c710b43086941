/*
 * Fills the fragment's injected presenter field from a Provider, following Dagger's
 * MembersInjector contract.
 */
package com.daltetia.aware.ui.home.resources;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CourseResourcesFragment_MembersInjector
    implements MembersInjector<CourseResourcesFragment> {
  private final Provider<CourseResourcesPresenter> resourcesPresenterProvider;

  public CourseResourcesFragment_MembersInjector(
      Provider<CourseResourcesPresenter> resourcesPresenterProvider) {
    this.resourcesPresenterProvider = resourcesPresenterProvider;
  }

  public static MembersInjector<CourseResourcesFragment> create(
      Provider<CourseResourcesPresenter> resourcesPresenterProvider) {
    return new CourseResourcesFragment_MembersInjector(resourcesPresenterProvider);
  }

  @Override
  public void injectMembers(CourseResourcesFragment instance) {
    // A null fragment fails fast with a NullPointerException instead of failing later on the field
    // write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call asks the provider again, so whether fragments share a presenter depends on how
    // that provider is scoped.
    instance.resourcesPresenter = resourcesPresenterProvider.get();
  }
}
