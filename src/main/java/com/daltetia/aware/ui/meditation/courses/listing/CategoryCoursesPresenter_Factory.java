/*
 * Creates CategoryCoursesPresenter objects for dependency injection. Each get() builds a new
 * presenter with a FirebaseLoad taken from the provider, then runs the members injector on it
 * before returning it. The static create() builds this factory from the same two dependencies.
 */
package com.daltetia.aware.ui.meditation.courses.listing;

import com.daltetia.aware.ui.meditation.courses.FirebaseLoad;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class CategoryCoursesPresenter_Factory
    implements Factory<CategoryCoursesPresenter> {
  /**
   * Applies any field or method injection to the presenter after it has been constructed.
   */
  private final MembersInjector<CategoryCoursesPresenter>
      categoryCoursesPresenterMembersInjector;

  /**
   * Queried on every get(), so the provider's scoping decides whether presenters share one
   * FirebaseLoad.
   */
  private final Provider<FirebaseLoad> firebaseLoadProvider;

  public CategoryCoursesPresenter_Factory(
      MembersInjector<CategoryCoursesPresenter>
          categoryCoursesPresenterMembersInjector,
      Provider<FirebaseLoad> firebaseLoadProvider) {
    this.categoryCoursesPresenterMembersInjector =
        categoryCoursesPresenterMembersInjector;
    this.firebaseLoadProvider = firebaseLoadProvider;
  }

  @Override
  public CategoryCoursesPresenter get() {
    return MembersInjectors.injectMembers(
        categoryCoursesPresenterMembersInjector,
        new CategoryCoursesPresenter(firebaseLoadProvider.get()));
  }

  public static Factory<CategoryCoursesPresenter> create(
      MembersInjector<CategoryCoursesPresenter>
          categoryCoursesPresenterMembersInjector,
      Provider<FirebaseLoad> firebaseLoadProvider) {
    return new CategoryCoursesPresenter_Factory(
        categoryCoursesPresenterMembersInjector, firebaseLoadProvider);
  }
}
