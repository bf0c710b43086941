/*
 * Sets the presenter and current-data fields of MainActivity from the two providers supplied at
 * construction or through the static create factory. injectMembers throws NullPointerException on
 * a null target before touching either field.
 */
package com.daltetia.aware.ui;

import com.daltetia.aware.ui.home.timeline.HomePresenter;
import com.daltetia.aware.ui.home.timeline.ModelCurrentsData;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<HomePresenter> homePresenterProvider;

  private final Provider<ModelCurrentsData> modelCurrentsDataProvider;

  public MainActivity_MembersInjector(
      Provider<HomePresenter> homePresenterProvider,
      Provider<ModelCurrentsData> modelCurrentsDataProvider) {
    this.homePresenterProvider = homePresenterProvider;
    this.modelCurrentsDataProvider = modelCurrentsDataProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<HomePresenter> homePresenterProvider,
      Provider<ModelCurrentsData> modelCurrentsDataProvider) {
    return new MainActivity_MembersInjector(homePresenterProvider, modelCurrentsDataProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Both providers are queried on every call, presenter first and then current data.
    instance.homePresenter = homePresenterProvider.get();
    instance.modelCurrentsData = modelCurrentsDataProvider.get();
  }
}
