/*
 * Sets SplashActivity's homePresenter and modelCurrentsData from the two providers given at
 * construction, calling get() once on each provider per injectMembers call.
 */
package com.daltetia.aware.ui;

import com.daltetia.aware.ui.home.timeline.HomePresenter;
import com.daltetia.aware.ui.home.timeline.ModelCurrentsData;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SplashActivity_MembersInjector implements MembersInjector<SplashActivity> {
  private final Provider<HomePresenter> homePresenterProvider;

  private final Provider<ModelCurrentsData> modelCurrentsDataProvider;

  public SplashActivity_MembersInjector(
      Provider<HomePresenter> homePresenterProvider, 
      Provider<ModelCurrentsData> modelCurrentsDataProvider) {
    this.homePresenterProvider = homePresenterProvider;
    this.modelCurrentsDataProvider = modelCurrentsDataProvider;
  }

  public static MembersInjector<SplashActivity> create(
      Provider<HomePresenter> homePresenterProvider, 
      Provider<ModelCurrentsData> modelCurrentsDataProvider) {
    return new SplashActivity_MembersInjector(homePresenterProvider, modelCurrentsDataProvider);
  }

  @Override
  public void injectMembers(SplashActivity instance) {
    // A null instance is rejected before either provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Assigned in order; if the first provider throws, modelCurrentsData stays unset.
    instance.homePresenter = homePresenterProvider.get();
    instance.modelCurrentsData = modelCurrentsDataProvider.get();
  }
}
