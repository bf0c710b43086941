/*
 * Dagger members injector that copies a User from its provider into the adapter's userDataModel
 * field. injectMembers rejects a null instance with NullPointerException, and both injection paths
 * call get() on every use, so each injection takes whatever the provider returns at that moment.
 */
package com.daltetia.aware.ui.home.energizers;

import com.daltetia.aware.model.User;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EnergizerRecyclerViewAdapter_MembersInjector implements MembersInjector<EnergizerRecyclerViewAdapter> {
  private final Provider<User> userDataModelProvider;

  public EnergizerRecyclerViewAdapter_MembersInjector(Provider<User> userDataModelProvider) {
    this.userDataModelProvider = userDataModelProvider;
  }

  public static MembersInjector<EnergizerRecyclerViewAdapter> create(
      Provider<User> userDataModelProvider) {
    return new EnergizerRecyclerViewAdapter_MembersInjector(userDataModelProvider);
  }

  @Override
  public void injectMembers(EnergizerRecyclerViewAdapter instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.userDataModel = userDataModelProvider.get();
  }

  public static void injectUserDataModel(EnergizerRecyclerViewAdapter instance,
      Provider<User> userDataModelProvider) {
    instance.userDataModel = userDataModelProvider.get();
  }
}
