/*
 * Supplies DiscoverFragment's coursesPresenter field from a Dagger Provider. injectMembers rejects
 * a null fragment and then assigns a presenter from the provider, while the static
 * injectCoursesPresenter assigns it the same way without the null check.
 */
package com.daltetia.aware.ui.meditation;

import com.daltetia.aware.ui.meditation.courses.listing.CategoryCoursesPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DiscoverFragment_MembersInjector implements MembersInjector<DiscoverFragment> {

  private final Provider<CategoryCoursesPresenter> coursesPresenterProvider;

  public DiscoverFragment_MembersInjector(Provider<CategoryCoursesPresenter> coursesPresenterProvider) {
    this.coursesPresenterProvider = coursesPresenterProvider;
  }

  public static MembersInjector<DiscoverFragment> create(Provider<CategoryCoursesPresenter> coursesPresenterProvider) {
    return new DiscoverFragment_MembersInjector(coursesPresenterProvider);
  }

  @Override
  public void injectMembers(DiscoverFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call asks the provider again, so whether the fragment gets a shared or a fresh
    // presenter depends on the provider's scope.
    instance.coursesPresenter = coursesPresenterProvider.get();
  }

  public static void injectCoursesPresenter(DiscoverFragment instance, Provider<CategoryCoursesPresenter> coursesPresenterProvider) {
    instance.coursesPresenter = coursesPresenterProvider.get();
  }

}
