/*
 * Fills the two injected fields of BaseFragmentActivity from the providers given at construction.
 * create is a static factory equal to the constructor, and injectMembers rejects a null target
 * with NullPointerException before assigning anything.
 */
package com.daltetia.aware.ui;

import com.daltetia.aware.model.User;
import com.daltetia.aware.ui.home.timeline.ModelCurrentsData;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseFragmentActivity_MembersInjector implements MembersInjector<BaseFragmentActivity> {
  private final Provider<ModelCurrentsData> modelCurrentsDataProvider;

  private final Provider<User> userDataModelProvider;

  public BaseFragmentActivity_MembersInjector(
      Provider<ModelCurrentsData> modelCurrentsDataProvider,
      Provider<User> userDataModelProvider) {
    this.modelCurrentsDataProvider = modelCurrentsDataProvider;
    this.userDataModelProvider = userDataModelProvider;
  }

  public static MembersInjector<BaseFragmentActivity> create(
      Provider<ModelCurrentsData> modelCurrentsDataProvider,
      Provider<User> userDataModelProvider) {
    return new BaseFragmentActivity_MembersInjector(
        modelCurrentsDataProvider, userDataModelProvider);
  }

  @Override
  public void injectMembers(BaseFragmentActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call asks both providers again, so whether the activity shares instances with other
    // targets depends on the providers' own scoping.
    instance.modelCurrentsData = modelCurrentsDataProvider.get();
    instance.userDataModel = userDataModelProvider.get();
  }
}
