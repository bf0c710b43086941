/*
 * Fills the package-private coursesPresenter field of a FragmentCourses from a Provider, which is
 * why that field cannot be private.
 */
package com.daltetia.aware.ui.meditation.courses.listing;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FragmentCourses_MembersInjector implements MembersInjector<FragmentCourses> {
  private final Provider<CategoryCoursesPresenter> coursesPresenterProvider;

  public FragmentCourses_MembersInjector(Provider<CategoryCoursesPresenter> coursesPresenterProvider) {
    assert coursesPresenterProvider != null;
    this.coursesPresenterProvider = coursesPresenterProvider;
  }

  public static MembersInjector<FragmentCourses> create(
      Provider<CategoryCoursesPresenter> coursesPresenterProvider) {
    return new FragmentCourses_MembersInjector(coursesPresenterProvider);
  }

  @Override
  public void injectMembers(FragmentCourses instance) {
    // A null target fails fast with NullPointerException instead of failing later on the field
    // write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.coursesPresenter = coursesPresenterProvider.get();
  }

  /**
   * Static form for setting only this field; it skips the null check of injectMembers.
   */
  public static void injectCoursesPresenter(
      FragmentCourses instance, Provider<CategoryCoursesPresenter> coursesPresenterProvider) {
    instance.coursesPresenter = coursesPresenterProvider.get();
  }
}
