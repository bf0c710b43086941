/*
 * Fills the userDataModel and modelCurrentsData fields of a TSessionRecyclerViewAdapter from two
 * Dagger providers. injectMembers calls each provider's get() once per call and assigns the
 * results straight to the fields. Each static inject method does the same for a single field. The
 * fields must therefore be visible from this package.
 */
package com.daltetia.aware.ui.home.timeline;

import com.daltetia.aware.model.User;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TSessionRecyclerViewAdapter_MembersInjector implements MembersInjector<TSessionRecyclerViewAdapter> {
  private final Provider<User> userDataModelProvider;

  private final Provider<ModelCurrentsData> modelCurrentsDataProvider;

  public TSessionRecyclerViewAdapter_MembersInjector(Provider<User> userDataModelProvider, Provider<ModelCurrentsData> modelCurrentsDataProvider) {
    this.userDataModelProvider = userDataModelProvider;
    this.modelCurrentsDataProvider = modelCurrentsDataProvider;
  }

  public static MembersInjector<TSessionRecyclerViewAdapter> create(Provider<User> userDataModelProvider, Provider<ModelCurrentsData> modelCurrentsDataProvider) {
    return new TSessionRecyclerViewAdapter_MembersInjector(userDataModelProvider, modelCurrentsDataProvider);
  }

  @Override
  public void injectMembers(TSessionRecyclerViewAdapter instance) {
    // A null instance is rejected before any provider is asked for a value, so no provider's get()
    // runs for it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.userDataModel = userDataModelProvider.get();
    instance.modelCurrentsData = modelCurrentsDataProvider.get();
  }

  public static void injectUserDataModel(TSessionRecyclerViewAdapter instance, Provider<User> userDataModelProvider) {
    instance.userDataModel = userDataModelProvider.get();
  }

  public static void injectModelCurrentsData(TSessionRecyclerViewAdapter instance, Provider<ModelCurrentsData> modelCurrentsDataProvider) {
    instance.modelCurrentsData = modelCurrentsDataProvider.get();
  }
}
