/*
 * Injects the presenter and current-data fields of HomeFragment from two providers. injectMembers
 * sets both at once after refusing a null target. The two static helpers each set a single field
 * from a given provider, so a caller can inject one field without the other. create is a static
 * factory equal to the constructor.
 */
package com.daltetia.aware.ui;

import com.daltetia.aware.ui.home.timeline.HomePresenter;
import com.daltetia.aware.ui.home.timeline.ModelCurrentsData;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HomeFragment_MembersInjector implements MembersInjector<HomeFragment> {
  private final Provider<HomePresenter> homePresenterProvider;

  private final Provider<ModelCurrentsData> modelCurrentsDataProvider;

  public HomeFragment_MembersInjector(
      Provider<HomePresenter> homePresenterProvider,
      Provider<ModelCurrentsData> modelCurrentsDataProvider) {
    this.homePresenterProvider = homePresenterProvider;
    this.modelCurrentsDataProvider = modelCurrentsDataProvider;
  }

  public static MembersInjector<HomeFragment> create(
      Provider<HomePresenter> homePresenterProvider,
      Provider<ModelCurrentsData> modelCurrentsDataProvider) {
    return new HomeFragment_MembersInjector(homePresenterProvider, modelCurrentsDataProvider);
  }

  @Override
  public void injectMembers(HomeFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.homePresenter = homePresenterProvider.get();
    instance.modelCurrentsData = modelCurrentsDataProvider.get();
  }

  /**
   * Unlike injectMembers, the static helpers do no null check, so a null instance fails on the
   * field assignment instead.
   */
  public static void injectHomePresenter(
      HomeFragment instance, Provider<HomePresenter> homePresenterProvider) {
    instance.homePresenter = homePresenterProvider.get();
  }

  public static void injectModelCurrentsData(
      HomeFragment instance, Provider<ModelCurrentsData> modelCurrentsDataProvider) {
    instance.modelCurrentsData = modelCurrentsDataProvider.get();
  }
}
